/*
 * Stand-in for Facebook Audience Network's (4.x API) AdListener, which no registry serves here: the callbacks
 * NativeAd and InterstitialAd call.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
