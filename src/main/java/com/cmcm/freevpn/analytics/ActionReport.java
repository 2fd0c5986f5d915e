package com.cmcm.freevpn.analytics;

/**
 * A points-task action: the item the caller names (a dialog, a task, the invite page), what happened to it
 * (1 shown, 2 clicked), the points it granted, or the app an invite was shared to.
 */
public final class ActionReport extends InfocReport {
    private final byte item;
    private final byte action;
    private final int points;
    private final String pkg;

    public ActionReport(byte item, byte action) {
        this(item, action, 0, "");
    }

    private ActionReport(byte item, byte action, int points, String pkg) {
        super("freevpn_action");
        this.item = item;
        this.action = action;
        this.points = points;
        this.pkg = pkg;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    /**
     * The points an item granted.
     */
    public static void reportPoints(byte item, int points) {
        new ActionReport(item, (byte) 0, points, "").send();
    }

    public static void report(byte item, int points) {
        reportPoints(item, points);
    }

    /**
     * The app an invite was shared to.
     */
    public static void reportPackage(String pkg) {
        new ActionReport((byte) 0, (byte) 0, 0, pkg).send();
    }

    public static void report(String pkg) {
        reportPackage(pkg);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"item", item, "action", action, "points", points, "pkg", pkg};
    }
}
