/*
 * Stand-in for Facebook Audience Network's (4.x API) InterstitialAdListener, which no registry serves here: the
 * AdListener of an InterstitialAd, told when it is displayed and dismissed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
