package com.cmcm.freevpn.analytics;

/**
 * A card in the connected panel's list: its type, what happened to it, and an optional detail.
 */
public final class CardReport extends InfocReport {
    private final byte card;
    private final byte action;
    private final String extra;

    public CardReport(byte card, byte action) {
        this(card, action, "");
    }

    public CardReport(byte card, byte action, String extra) {
        super("freevpn_card");
        this.card = card;
        this.action = action;
        this.extra = extra;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"card", card, "action", action, "extra", extra};
    }
}
