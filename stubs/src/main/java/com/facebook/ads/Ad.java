/*
 * Stand-in for Facebook Audience Network's (4.x API) Ad, which no registry serves here: what NativeAd and
 * InterstitialAd share and hand to their listeners.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
