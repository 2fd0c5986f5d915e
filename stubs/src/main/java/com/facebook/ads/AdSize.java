/*
 * Stand-in for Facebook Audience Network's (4.x API) AdSize, which no registry serves here: the interstitial
 * size, which fills the screen (no fixed width or height).
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize INTERSTITIAL = new AdSize();

    private AdSize() {
    }
}
