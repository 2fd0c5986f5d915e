package com.cmcm.freevpn.report.items;

import com.cmcm.freevpn.analytics.InfocReport;

/**
 * Where the connect page was entered from, as the source code its caller gives.
 */
public final class EntryReporter extends InfocReport {
    private final int source;

    private EntryReporter(int source) {
        super("freevpn_connect_entry");
        this.source = source;
    }

    public static void report(int source) {
        new EntryReporter(source).post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"source", source};
    }
}
