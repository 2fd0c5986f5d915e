package com.cmcm.freevpn.analytics;

/**
 * How long a points task took, as its caller measured it.
 */
public final class TimeEvent extends InfocReport {
    private final int time;

    public TimeEvent(int time) {
        super("freevpn_task_time");
        this.time = time;
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"time", time};
    }
}
