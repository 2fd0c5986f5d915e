package com.cmcm.freevpn.card2;

import android.content.Context;

import com.cmcm.freevpn.card.CardState;

/**
 * A card model; its host, reporter and show index are injected through the setters below, not the
 * constructor.
 */
public interface Card {

    /**
     * get card item signature.
     *
     * @return signature
     */
    String getCardSig();

    /**
     * get card item type.
     *
     * @return card item type.
     */
    int getCardType();

    /**
     * attach activity context to card model
     */
    void attach(Context activity);

    /**
     * get show order for card.
     *
     * @return show order.
     */
    int getShowOrder();

    void onCreate();

    /**
     * CardManager calls this when the card leaves the list.
     */
    void onStart();

    void onShown();

    /**
     * CardAdapter calls this once the card's view is in its row.
     */
    void onHidden();

    void onDestroy();

    /**
     * bindData and unbindData take the same CardState type that canHandle tests.
     */
    void bindData(CardState state);

    void unbindData(CardState state);

    boolean canHandle(CardState state);

    /**
     * set card host callback.
     *
     * @param callback host callback
     */
    void setHostCallback(CardHost callback);

    /**
     * set card reporter.
     * @param reporter card reporter.
     */
    void setReporter(CardReporter reporter);

    /**
     * set card index.
     * @param index show index of cards.
     */
    void setCardIndex(int index);

    void refresh();
}
