/*
 * Builds a freevpn_checkin_dialog row with the action code as its only column.
 */
package com.cmcm.freevpn.analytics;

/**
 * The daily check-in dialog: 1 shown, 2 its button clicked.
 */
public final class CheckInEvent extends InfocReport {
    private final byte action;

    public CheckInEvent(byte action) {
        super("freevpn_checkin_dialog");
        this.action = action;
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        // Names and values alternate.
        return new Object[]{"action", action};
    }
}
