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
    public final boolean isExpired() {
        return !((CachedInterstitialAd) this.adInfo).canShow();
    }

    @Override
    public final boolean isReady() {
        boolean z = false;
        // isReady and show both read e_3. A successful show clears it, so isReady gives false
        // until it is set again.
        if (this.adInfo != null && this.adInfo instanceof CachedInterstitialAd) {
            CachedInterstitialAd backupAd = (CachedInterstitialAd) this.adInfo;
            z = backupAd.interstitialAd.e_3;
        }
        return z;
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
            com.facebook.ads.e ad = fbAd.interstitialAd;
            if (!ad.e_3) {
                // Not loaded yet: report an error to the ad's listener.
                if (ad.g != null) {
                    ad.g.a(ad, com.facebook.ads.c.e);
                }
            } else {
                // These three steps run together on each successful show. Because e_3 is cleared,
                // a second show call takes the error branch.
                ad.d.b();
                ad.f = true;
                ad.e_3 = false;
            }
        }
    }
}
