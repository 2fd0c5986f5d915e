package com.cmcm.freevpn.analytics;

/**
 * The outcome of an invite-code or check-in action, as the code the caller gives.
 */
public final class ActionTracker extends InfocReport {
    private final byte action;

    public ActionTracker(byte action) {
        super("freevpn_action_track");
        this.action = action;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"action", action};
    }
}
