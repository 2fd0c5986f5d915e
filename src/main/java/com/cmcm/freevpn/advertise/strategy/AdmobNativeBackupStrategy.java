/*
 * Presents a NativeAdHolder as AdController type 7, with subtype 1 for a Google ad and 2
 * otherwise. registerView attaches the native ad to a NativeAdView before binding the click
 * callback. show does no drawing and only runs onShown, which here is the base class no-op. load
 * destroys the holder.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;

public final class AdmobNativeBackupStrategy extends BaseAdStrategy {

    public AdmobNativeBackupStrategy(BaseAdItem adInfo, int adType) {
        this.adInfo = adInfo;
        this.adType = adType;
    }

    @Override
    public final void registerView(View v, final Runnable callback) {
        NativeAdHolder adItem = (NativeAdHolder) this.adInfo;
        // Only a NativeAdView gets the ad set on it; any other view is still passed to bindView
        // below.
        if (v instanceof com.google.android.gms.ads.formats.NativeAdView) {
            com.google.android.gms.ads.formats.NativeAdView adView = (com.google.android.gms.ads.formats.NativeAdView) v;
            adView.setNativeAd(adItem.ad);
        }
        adItem.bindView(v, new Runnable() {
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
        ((NativeAdHolder)this.adInfo).onDestroy();
    }

    @Override
    public final void onShown() {
        super.onShown();
    }

    @Override
    public final boolean isFresh() {
        // The cast requires adInfo to be a NativeAdHolder; the result is true until hasExpired
        // reports true.
        return !((NativeAdHolder) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        // Always ready; use isFresh to tell whether the item can still be used.
        return true;
    }

    @Override
    public final byte getType() {
        return 7;
    }

    @Override
    public final byte getSubType() {
        return ((NativeAdHolder) this.adInfo).isGoogleAd() ? (byte) 1 : (byte) 2;
    }

    @Override
    public final void show(Context context) {
        if (this.adInfo != null) {
            onShown();
        }
    }
}
