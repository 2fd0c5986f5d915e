/*
 * Wraps one interstitial ad created for a placement id, together with its load time and the view
 * and click callback bound to it. InterstitialAdCacheManager stamps loadedTimeMillis when the ad
 * finishes loading, and its ad listener runs clickCallback on a click and show on display.
 * hasExpired depends on that stamp. bindView sets the view, hash and callback together, and
 * onDestroy clears them together.
 */
package com.cmcm.freevpn.advertise.cache;

import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.facebook.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CachedInterstitialAd extends BaseAdItem {

    private AtomicBoolean showing;

    private AtomicInteger clickCount;

    long loadedTimeMillis;

    private long expiryMillis;

    public String placementId;

    public String callToAction;

    private double score;

    public boolean ready;

    private int viewHash;

    private View registeredView;

    Runnable clickCallback;

    public InterstitialAd interstitialAd;

    public CachedInterstitialAd(String placementId) {
        this.showing = new AtomicBoolean(false);
        this.clickCount = new AtomicInteger(0);
        // Sixty minutes: the ad counts as expired once more than an hour has passed since
        // loadedTimeMillis.
        this.expiryMillis = 60L * 60000L;
        this.placementId = "";
        this.callToAction = "";
        this.score = 0.0;
        this.ready = false;
        this.viewHash = 0;
        this.registeredView = null;
        this.clickCallback = null;
        // The empty default set above is replaced here by the constructor argument, and the ad is
        // built from the same id.
        this.placementId = placementId;
        this.interstitialAd = new InterstitialAd(FreeVPNApplication.getInstance(), placementId);
    }

    @Override
    public final void load() {
        // Destroys the ad; repeated calls do nothing more.
        this.interstitialAd.destroy();
    }

    @Override
    public final String getCallToAction() {
        return this.callToAction;
    }

    @Override
    public final void bindView(View view, final Runnable clickCallback) {
        // The count rises on every call, even when the view turns out to be already bound or is
        // null.
        clickCount.incrementAndGet();
        // Nothing is rebound when the view equals the registered one or has the same hash as the
        // stored one, and a null view changes nothing.
        if (view == null || !view.equals(this.registeredView)) {
            if (view != null && this.interstitialAd != null) {
                final int hashCode = view.hashCode();
                if (hashCode != this.viewHash) {
                    this.viewHash = hashCode;
                    this.clickCallback = clickCallback;
                    this.registeredView = view;
                    FreeVPNApplication.getInstance().callback = new FreeVPNApplication.Listener() {};
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        this.viewHash = 0;
        this.registeredView = null;
        this.clickCallback = null;
    }

    @Override
    public final boolean hasExpired() {
        // Until loadedTimeMillis is stamped it is 0, so the elapsed time is the whole current
        // epoch time and this returns true.
        return this.expiryMillis < System.currentTimeMillis() - this.loadedTimeMillis;
    }

    public final void show() {
        if (this.adInfo != null) {
            this.adInfo.onDisplayed();
        }
    }
}
