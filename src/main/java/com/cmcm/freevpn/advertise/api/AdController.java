package com.cmcm.freevpn.advertise.api;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;

/**
 * Implemented by BaseAdStrategy subclasses. getType gives codes 1 to 7, or -1 by default;
 * getSubType gives 1 for Google, 2 for others, or -1.
 */
public interface AdController {

    byte getType();

    byte getSubType();

    boolean isReady();

    boolean isFresh();

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getCallToAction();

    void setListener(AdDisplayListener adDisplayListener);

    void registerView(View view, Runnable instrumentedClickListener);

    void show(Context context);

    /**
     * Releases the ad: the item's load() destroys or drops the network's ad object.
     */
    void recordImpression();

    void onShown();

    /**
     * Unregisters the view that registerView bound.
     */
    void load();

    BaseAdItem getAdInfo();
}
