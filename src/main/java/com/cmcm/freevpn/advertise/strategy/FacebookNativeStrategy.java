package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.cache.CachedInterstitialAd;

/**
 * Strategy for a CachedInterstitialAd item, type code 2. onShown is empty, so showing records no
 * time.
 */
public final class FacebookNativeStrategy extends BaseAdStrategy {

    public FacebookNativeStrategy(BaseAdItem adInfo, int adType) {
        this.adInfo = adInfo;
        this.adType = adType;
    }

    @Override
    public final void registerView(View view, final Runnable callback) {
        ((CachedInterstitialAd) this.adInfo).bindView(view, new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * load() calls onDestroy on the item rather than reloading it.
     */
    @Override
    public final void load() {
        ((CachedInterstitialAd) this.adInfo).onDestroy();
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final boolean isFresh() {
        return !((CachedInterstitialAd) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        boolean ready = false;
        // A successful show spends the loaded ad, so isReady gives false until it loads again.
        if (this.adInfo != null && this.adInfo instanceof CachedInterstitialAd) {
            CachedInterstitialAd backupAd = (CachedInterstitialAd) this.adInfo;
            ready = backupAd.interstitialAd.isAdLoaded();
        }
        return ready;
    }

    @Override
    public final byte getType() {
        return 2;
    }

    @Override
    public final void show(Context context) {
        // A null item or another item type does nothing and reports no error.
        if (this.adInfo != null && this.adInfo instanceof CachedInterstitialAd) {
            CachedInterstitialAd fbAd = (CachedInterstitialAd) this.adInfo;
            // Not loaded yet: show() reports an error to the ad's listener. A successful show
            // spends the loaded ad, so a second show call takes the error branch.
            fbAd.interstitialAd.show();
        }
    }
}
