package com.cmcm.freevpn.analytics;

/**
 * An introduction page (its page code and 1 shown, 2 or 4 closed by a button) or the install itself (the
 * referrer's channel).
 */
public final class PageViewReporter extends InfocReport {
    private final byte page;
    private final byte action;
    private final String channel;

    public PageViewReporter(byte page, byte action) {
        this(page, action, "");
    }

    public PageViewReporter(String channel) {
        this((byte) 0, (byte) 0, channel);
    }

    private PageViewReporter(byte page, byte action, String channel) {
        super("freevpn_page_view");
        this.page = page;
        this.action = action;
        this.channel = channel;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"page", page, "action", action, "channel", channel};
    }
}
