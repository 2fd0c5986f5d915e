package com.cmcm.freevpn.analytics;

/**
 * A tap that leads to a connection: the connect button (its action code) or a region picked in the list
 * (the region and the points it costs).
 */
public final class ActionReporter extends InfocReport {
    private final byte action;
    private final String region;
    private final short quota;

    public ActionReporter(byte action) {
        this(action, "", (short) 0);
    }

    public ActionReporter(String region, short quota) {
        this((byte) 0, region, quota);
    }

    private ActionReporter(byte action, String region, short quota) {
        super("freevpn_connect_action");
        this.action = action;
        this.region = region;
        this.quota = quota;
    }

    public void report() {
        post(false);
    }

    public void reportNow() {
        post(true);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"action", action, "region", region, "quota", quota};
    }
}
