package com.cmcm.freevpn.feature;

import com.cmcm.freevpn.analytics.InfocReport;

/**
 * Records the steps of the app's main features, one row each: 1 connect tapped, 2 connected, 3 and 4 an
 * automatic reconnect started and handed on, 5 the VPN stopped (value: the stop code), 6 a feature page
 * shown (value: the page).
 */
public final class FeatureTracker extends InfocReport {
    private static final FeatureTracker INSTANCE = new FeatureTracker((byte) 0, 0);

    private final byte step;
    private final int value;

    private FeatureTracker(byte step, int value) {
        super("freevpn_feature");
        this.step = step;
        this.value = value;
    }

    /**
     * The tracker; callers fetch it before recording a step.
     */
    public static FeatureTracker begin() {
        return INSTANCE;
    }

    public static FeatureTracker track() {
        return INSTANCE;
    }

    public static void finish() {
        record(1, 0);
    }

    public static void markConnected() {
        record(2, 0);
    }

    public static void markStart() {
        record(3, 0);
    }

    public static void markEnd() {
        record(4, 0);
    }

    public static void logStop(int code) {
        record(5, code);
    }

    public static void track(int page) {
        record(6, page);
    }

    private static void record(int step, int value) {
        new FeatureTracker((byte) step, value).post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"step", step, "value", value};
    }
}
