/*
 * Stand-in for Google Play services ads' AdListener, which no registry serves here: the callbacks of an
 * interstitial or native ad load; each does nothing unless overridden. The stand-ins call them as described in
 * InterstitialAd and formats.NativeAdView.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
