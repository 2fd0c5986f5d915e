package com.cmcm.freevpn.analytics;

/**
 * A screen of the connected session: the page (1 the connected panel, 2 the no-internet dialog, 3 the
 * connection-drop dialog) and what happened on it, or how many ms the panel stayed expanded.
 */
public final class SessionReporter extends InfocReport {
    private final byte page;
    private final byte action;
    private final int time;

    public SessionReporter(byte page, byte action) {
        this(page, action, 0);
    }

    public SessionReporter(int time) {
        this((byte) 0, (byte) 0, time);
    }

    private SessionReporter(byte page, byte action, int time) {
        super("freevpn_session");
        this.page = page;
        this.action = action;
        this.time = time;
    }

    public void send() {
        post(false);
    }

    public void reportNow() {
        post(true);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"page", page, "action", action, "time", time};
    }
}
