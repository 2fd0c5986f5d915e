package com.cmcm.freevpn.net;

import java.util.EnumSet;

/**
 * What the probes before a connection found: the checks that failed and how long they took.
 */
public final class ProtectScanResults {
    /**
     * A check the probes can fail.
     */
    public enum ResultItem {
        /**
         * No connected network.
         */
        NO_NETWORK,
        /**
         * The network holds traffic at a sign-in page (captive portal) until the user logs in.
         */
        NEED_TO_LOGIN
    }

    private final EnumSet<ResultItem> failures = EnumSet.noneOf(ResultItem.class);
    public long elapsedMillis;

    void addFailure(ResultItem item) {
        failures.add(item);
    }

    public boolean hasFailures() {
        return !failures.isEmpty();
    }

    public boolean hasFailure(ResultItem item) {
        return failures.contains(item);
    }

    @Override
    public String toString() {
        return "ProtectScanResults{failures=" + failures + ", elapsedMillis=" + elapsedMillis + "}";
    }
}
