package com.cmcm.freevpn.analytics;

/**
 * The entry_from code the main screen was opened with.
 */
public final class EntryReport extends InfocReport {
    private final int from;

    public EntryReport(int from) {
        super("freevpn_entry");
        this.from = from;
    }

    public void report() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"from", from};
    }
}
