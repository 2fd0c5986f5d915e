package com.cmcm.freevpn.analytics;

/**
 * An auto-connect screen event: the item (the app list, its guide dialog, the permission request, an app
 * switched on or off), the operation on it, the app's package, and a count (-1 when none).
 */
public final class CommandTask extends InfocReport {
    private final byte item;
    private final byte op;
    private final String pkg;
    private final short count;

    public CommandTask(byte item, byte op, String pkg, short count) {
        super("freevpn_autoconnect");
        this.item = item;
        this.op = op;
        this.pkg = pkg;
        this.count = count;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    public void execute() {
        post(false);
    }

    public static void report(byte item, String pkg, short count) {
        new CommandTask(item, (byte) 0, pkg, count).report();
    }

    public static void reportAction(byte item, String pkg, short count) {
        report(item, pkg, count);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"item", item, "op", op, "pkg", pkg, "count", count};
    }
}
