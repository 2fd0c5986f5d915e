package com.cmcm.freevpn.analytics;

/**
 * A button on a points page or dialog: the page the caller names and the button (or 1 when the page is
 * shown), or the app an invite was shared to.
 */
public final class ButtonClickEvent extends InfocReport {
    private final byte page;
    private final byte button;
    private final String pkg;

    public ButtonClickEvent(byte page, byte button) {
        this(page, button, "");
    }

    private ButtonClickEvent(byte page, byte button, String pkg) {
        super("freevpn_button_click");
        this.page = page;
        this.button = button;
        this.pkg = pkg;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    /**
     * The app an invite was shared to.
     */
    public static void reportPackage(String pkg) {
        new ButtonClickEvent((byte) 0, (byte) 0, pkg).send();
    }

    public static void report(String pkg) {
        reportPackage(pkg);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"page", page, "button", button, "pkg", pkg};
    }
}
