/*
 * Stand-in for Facebook Audience Network's (4.x API) InterstitialAd, which no registry serves here: loadAd posts
 * onAdLoaded (or, with ads.nofill, onError(AdError.NO_FILL); see stubs.ads.PlaceholderAds). show() opens nothing:
 * a loaded ad posts onInterstitialDisplayed, onLoggingImpression and onInterstitialDismissed in that order and is
 * spent; an ad not loaded reports onError(AdError.INTERNAL_ERROR) at once and show() returns false.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

import stubs.ads.PlaceholderAds;

public final class InterstitialAd implements Ad {
    private volatile InterstitialAdListener adListener;
    private volatile boolean loaded;
    private volatile boolean displaying;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        if (displaying) {
            throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed.");
        }
        loaded = false;
        final boolean noFill = PlaceholderAds.noFill();
        PlaceholderAds.post(() -> {
            InterstitialAdListener listener = adListener;
            if (listener == null) {
                return;
            }
            loaded = !noFill;
            if (noFill) {
                listener.onError(this, AdError.NO_FILL);
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        InterstitialAdListener listener = adListener;
        if (!loaded) {
            if (listener != null) {
                listener.onError(this, AdError.INTERNAL_ERROR);
            }
            return false;
        }
        loaded = false;
        displaying = true;
        PlaceholderAds.post(() -> {
            displaying = false;
            InterstitialAdListener current = adListener;
            if (current != null) {
                current.onInterstitialDisplayed(this);
                current.onLoggingImpression(this);
                current.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
