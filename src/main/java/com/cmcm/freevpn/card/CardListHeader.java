package com.cmcm.freevpn.card;

import android.content.Context;
import android.database.DataSetObservable;
import android.view.View;

/**
 * The view above the first card of the list (a spacer whose height sets where the cards start).
 * After replacing view, call adapter.notifyChanged(): the lists that show the header have
 * registered with adapter and take the new view.
 */
public final class CardListHeader {
    public View view;
    public final DataSetObservable adapter = new DataSetObservable();

    public CardListHeader(Context context) {
        view = new View(context);
    }
}
