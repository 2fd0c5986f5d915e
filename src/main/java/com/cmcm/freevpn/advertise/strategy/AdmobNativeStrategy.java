/*
 * Presents a NativeAdHolder as AdController type 6, the non-backup counterpart of type 7.
 * registerView hands the ad to a NativeAdView when the view is one, then binds the click callback.
 * show just calls the no-op onShown. load destroys the holder through onDestroy.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;

public final class AdmobNativeStrategy extends BaseAdStrategy {

    public AdmobNativeStrategy(BaseAdItem adItem, int adType) {
        this.adInfo = adItem;
        this.adType = adType;
    }

    @Override
    public final void registerView(View v, final Runnable callback) {
        NativeAdHolder adItem = (NativeAdHolder) this.adInfo;
        // Other view classes skip setNativeAd but still get the click binding below.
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
        return !((NativeAdHolder) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        // Always ready; use isFresh to tell whether the item can still be used.
        return true;
    }

    @Override
    public final byte getType() {
        return 6;
    }

    @Override
    public final byte getSubType() {
        // A holder whose isGoogleAd is true yields 1; any other yields 2. The cast requires a
        // NativeAdHolder.
        return ((NativeAdHolder) this.adInfo).isGoogleAd() ? (byte) 1 : (byte) 2;
    }

    @Override
    public final void show(Context context) {
        if (this.adInfo != null) {
            onShown();
        }
    }
}
