/*
 * Wraps a CachedNativeAd as AdController type 4 and presents it through an InterstitialAdDialog.
 * registerView attaches a click view to the cached ad, and load unregisters it, so load undoes
 * registerView rather than fetching. isReady is always true; freshness comes from the cached ad's
 * expiry.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.InterstitialAdDialog;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.advertise.api.AdDisplayListener;

public final class DeferredAdStrategy extends BaseAdStrategy {

    public DeferredAdStrategy(BaseAdItem adInfo, int adType) {
        this.adInfo = adInfo;
        this.adType = adType;
    }

    @Override
    public final void registerView(View view, final Runnable callback) {
        ((CachedNativeAd) this.adInfo).attachClickView(view, new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public final void load() {
        ((CachedNativeAd) this.adInfo).unregisterClickView();
    }

    @Override
    public final void onShown() {
        super.onShown();
    }

    /**
     * Fresh while hasExpired() is false.
     */
    @Override
    public final boolean isFresh() {
        return !((CachedNativeAd) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final byte getType() {
        return 4;
    }

    @Override
    public final void show(Context context) {
        if (this.adInfo != null) {
            InterstitialAdDialog dialog = new InterstitialAdDialog(context, this.adInfo);
            // This is the listener setListener stored on the item; with none set, the dialog gets
            // no dismiss callback.
            AdDisplayListener listener = this.adInfo.getAdInfo();
            if (listener != null) {
                dialog.setDismissCallback(listener);
            }
            dialog.updateButtonVisibility();
            // onShown is the base no-op, so no show time is recorded for this type.
            onShown();
        }
    }
}
