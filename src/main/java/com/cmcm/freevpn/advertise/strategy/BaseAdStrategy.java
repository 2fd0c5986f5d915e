/*
 * Shared base for every strategy here. It holds the ad item and its type code and forwards text
 * and URL getters to the item, returning an empty string when the item is null. It supplies
 * defaults of not ready, type -1 and subtype -1, plus no-op onShown and show for subclasses to
 * override.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdDisplayListener;

public abstract class BaseAdStrategy implements AdController {

    /**
     * Set by each subclass constructor; only the AdMob interstitials read it, in onShown.
     */
    int adType;
    public BaseAdItem adInfo = null;

    @Override
    public final BaseAdItem getAdInfo() {
        return this.adInfo;
    }

    @Override
    public final String getTitle() {
        return this.adInfo == null ? "" : this.adInfo.getTitle();
    }

    @Override
    public final String getDescription() {
        return this.adInfo == null ? "" : this.adInfo.getDescription();
    }

    @Override
    public final String getIconUrl() {
        return this.adInfo == null ? "" : this.adInfo.getIconUrl();
    }

    @Override
    public final String getImageUrl() {
        return this.adInfo == null ? "" : this.adInfo.getImageUrl();
    }

    @Override
    public final String getCallToAction() {
        return this.adInfo == null ? "" : this.adInfo.getCallToAction();
    }

    @Override
    public void onShown() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show(Context context) {
    }

    @Override
    public byte getType() {
        return (byte) -1;
    }

    @Override
    public byte getSubType() {
        return (byte) -1;
    }

    @Override
    public final void setListener(AdDisplayListener listener) {
        if (this.adInfo != null) {
            // The listener is stored on the item; DeferredAdStrategy and InterstitialResult read
            // it back with getAdInfo to wire the dialog's dismiss callback.
            this.adInfo.setAdInfo(listener);
        }
    }

    @Override
    public final void recordImpression() {
        if (this.adInfo != null) {
            this.adInfo.load();
        }
    }
}
