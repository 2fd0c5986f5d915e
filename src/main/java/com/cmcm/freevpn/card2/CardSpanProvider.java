package com.cmcm.freevpn.card2;

/**
 * Card does not extend this, so supplying span sizes is optional for a card.
 */
public interface CardSpanProvider {
    /**
     * provides span sizes for current card.
     * @return span sizes for grid layout.
     */
    int[] getSpanSizes();
}
