/*
 * Stand-in for Google Play services ads' InterstitialAd, which no registry serves here: loadAd posts onAdLoaded
 * (or, with ads.nofill, onAdFailedToLoad(ERROR_CODE_NO_FILL); see stubs.ads.PlaceholderAds) to the listener set
 * at that time. show() opens nothing: for a loaded ad it posts onAdOpened then onAdClosed, and the ad is spent.
 */
package com.google.android.gms.ads;

import android.content.Context;

import stubs.ads.PlaceholderAds;

public final class InterstitialAd {
    private String adUnitId;
    private volatile AdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean noFill = PlaceholderAds.noFill();
        PlaceholderAds.post(() -> {
            loaded = !noFill;
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (noFill) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAds.post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
