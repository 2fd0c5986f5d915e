package com.cmcm.freevpn.analytics;

/**
 * An entry into the app from a notification or another scene: its source code, and for a notification
 * mission the action and the gift id.
 */
public final class ClickReport extends InfocReport {
    private final byte source;
    private final byte action;
    private final String extra;

    public ClickReport(byte source) {
        this(source, (byte) 0, "");
    }

    public ClickReport(byte source, byte action, String extra) {
        super("freevpn_entry_click");
        this.source = source;
        this.action = action;
        this.extra = extra;
    }

    public void report() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"source", source, "action", action, "extra", extra};
    }
}
