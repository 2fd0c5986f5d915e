package com.cmcm.freevpn.card2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Callbacks a card uses to reach its screen; handed over through Card.setHostCallback.
 */
public interface CardHost {

    /**
     * get host activity.
     *
     * @return host activity.
     */
    Activity getActivity();

    /**
     * get recyclerView.
     *
     * @return recyclerView.
     */
    RecyclerView getRecyclerView();

    /**
     * refresh cards on screen.
     */
    void refreshCards();
}
