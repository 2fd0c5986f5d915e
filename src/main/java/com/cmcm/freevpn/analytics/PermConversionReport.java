package com.cmcm.freevpn.analytics;

/**
 * A step on the way to the auto-connect permissions: the entry it started from, the step (1 guide shown,
 * 2 granted or asked for) and its result.
 */
public final class PermConversionReport extends InfocReport {
    private final int entry;
    private final byte step;
    private final byte result;

    public PermConversionReport(int entry, byte step, byte result) {
        super("freevpn_perm_conversion");
        this.entry = entry;
        this.step = step;
        this.result = result;
    }

    public void reportNow() {
        post(true);
    }

    public static void report(int step) {
        new PermConversionReport(0, (byte) step, (byte) 0).reportNow();
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"entry", entry, "step", step, "result", result};
    }
}
