package com.cmcm.freevpn.analytics;

/**
 * A dialog event: the dialog, the button or action (for the rating dialog 7 rate, 4 close), and where it
 * was shown from.
 */
public final class DialogShowEvent extends InfocReport {
    private final byte dialog;
    private final byte action;
    private final byte source;

    public DialogShowEvent(byte dialog, byte action, byte source) {
        super("freevpn_dialog");
        this.dialog = dialog;
        this.action = action;
        this.source = source;
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"dialog", dialog, "action", action, "source", source};
    }
}
