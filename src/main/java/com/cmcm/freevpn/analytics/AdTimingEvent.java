package com.cmcm.freevpn.analytics;

/**
 * How the ad behind the auto-connect screen ended (2 loaded, 3 timed out, 4 failed) and after how many ms.
 */
public final class AdTimingEvent extends InfocReport {
    private final byte result;
    private final short time;

    public AdTimingEvent(byte result, short time) {
        super("freevpn_connect_ad");
        this.result = result;
        this.time = time;
    }

    public void report() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"result", result, "time", time};
    }
}
