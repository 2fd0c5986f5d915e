package com.cmcm.freevpn.analytics;

/**
 * A move of the main screen's start-up state machine: from and to state, the title channel, and the ms
 * spent before it.
 */
public final class StateReport extends InfocReport {
    private final byte from;
    private final byte to;
    private final byte channel;
    private final short time;

    public StateReport(byte from, byte to, byte channel, short time) {
        super("freevpn_state");
        this.from = from;
        this.to = to;
        this.channel = channel;
        this.time = time;
    }

    public void report() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"from", from, "to", to, "channel", channel, "time", time};
    }
}
