/*
 * Declares a holder for a list of cards: read the cards, replace them, and signal that they
 * changed.
 */
package com.cmcm.freevpn.card2;

import java.util.ArrayList;

public interface CardList {
    ArrayList<Card> getCards();

    void setCards(ArrayList<Card> cards);

    void notifyCardsChanged();
}
