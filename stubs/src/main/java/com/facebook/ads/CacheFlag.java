/*
 * Stand-in for Facebook Audience Network's (4.x API) CacheFlag, which no registry serves here: what an
 * interstitial caches before it reports loaded. The placeholder ads cache nothing.
 */
package com.facebook.ads;

public enum CacheFlag {
    NONE
}
