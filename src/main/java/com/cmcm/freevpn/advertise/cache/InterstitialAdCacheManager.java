/*
 * Keeps at most one loaded interstitial ad for a unit id and hands it out on request. init records
 * the context and unit id on first use and starts a load, and later init calls only trigger
 * another load attempt. loadAd builds a CachedInterstitialAd and attaches a listener to it. On
 * success the listener adds the ad to the shared items list and tells listeners; on success or
 * error it resets the loading flag. takeAd removes and returns the first unexpired item and
 * destroys expired ones on the way. The instance methods are synchronized on the manager, and the
 * ad callbacks re-enter it through notifyAdLoaded and notifyError.
 */
package com.cmcm.freevpn.advertise.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.advertise.AdComponentBase;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmsecurity.essential.config.RemoteConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialAdCacheManager extends AdComponentBase<CachedInterstitialAd> {

    private AtomicBoolean initialized;

    /**
     * True from the moment a request starts until its listener reports loaded or error, so at most
     * one request is pending.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Held weakly, and null until the first successful init, which makes takeAd return null.
     */
    private WeakReference<Context> contextRef;

    private String unitId;

    public InterstitialAdCacheManager() {
        this.initialized = new AtomicBoolean(false);
        this.unitId = "";
    }

    public final synchronized void init(Context context, String unitId) {
        // A null context or unit id leaves the manager untouched and still uninitialized.
        if (context == null || unitId == null) {
            return;
        }
        // Once initialized, the context and unit id passed here are ignored and only another load
        // attempt is made.
        if (this.initialized.get()) {
            this.loadAd();
        } else {
            this.contextRef = new WeakReference<Context>(context);
            this.unitId = unitId;
            // Emptying the items and clearing the loading flag lets the size and pending checks in
            // loadAd pass, so setup really starts a request.
            this.items.clear();
            this.loading.set(false);
            this.loadAd();
            this.initialized.set(true);
        }
    }

    /**
     * Maps a placement name to a unit id. The two known names read the id from remote config, with
     * a built-in fallback. An empty or null name and any other name get fixed ids.
     */
    public static String getUnitId(String s) {
        if (TextUtils.isEmpty(s)) {
            return "972609612866234_972661216194407";
        } else if ("UNITID_INTERSTITIAL_DAILY_CHECKIN".equals(s)) {
            return RemoteConfig.getString("ad_config",  "checkin_default_fb_interstitial_pos_id", "972609612866234_972661216194407");
        } else if ("UNITID_INTERSTITIAL_TASK".equals(s)) {
            return RemoteConfig.getString("ad_config",  "postad_default_fb_interstitial_pos_id", "972609612866234_985993581527837");
        } else {
            return "972609612866234_985993581527837";
        }
    }

    public final synchronized void setUnitId(String s) {
        if (s != null) {
            // Only a different non-null id clears the initialized flag, and the stored id is not
            // changed here. The next init call then re-runs setup and takes the id passed to it.
            if (!s.equals(this.unitId)) {
                this.initialized.set(false);
            }
        }
    }

    final synchronized void notifyAdLoaded() {
        // Listeners are copied first, so a listener that changes the list during its callback does
        // not break this loop.
        final List<AdShowListener> listeners = new ArrayList<>();
        listeners.addAll(this.listeners);
        for (final AdShowListener adShowListener : listeners) {
            if (adShowListener != null) {
                adShowListener.onClose();
            }
        }
    }

    final synchronized void notifyError(final int n) {
        // Each listener's onProgress gets the SDK error code. An exception from any listener is
        // swallowed and ends the remaining calls.
        try {
            final List<AdShowListener> listeners = new ArrayList<>();
            listeners.addAll(this.listeners);
            for (final AdShowListener adShowListener : listeners) {
                if (adShowListener != null) {
                    adShowListener.onProgress(n);
                }
            }
        } catch (Exception ex) {
        }
    }

    private synchronized void loadAd() {
        // Loads only when the cache is empty and no request is pending, because one item is the cap.
        if (1 - this.items.size() > 0 && !this.loading.get()) {
            try {
                try {
                    this.contextRef.get();
                    final String unitId = this.unitId;
                    final CachedInterstitialAd cachedInterstitialAd = new CachedInterstitialAd(unitId);
                    cachedInterstitialAd.interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public final void onLoggingImpression(Ad ad) {
                        }

                        @Override
                        public final void onInterstitialDismissed(Ad ad) {
                        }

                        @Override
                        public final void onError(Ad ad, AdError error) {
                            // Clearing the flag on error lets the next init or loadAd call try
                            // again.
                            loading.set(false);
                            notifyError(error.getErrorCode());
                        }

                        @Override
                        public final void onAdClicked(Ad ad) {
                            if (cachedInterstitialAd.clickCallback != null) {
                                cachedInterstitialAd.clickCallback.run();
                            }
                        }

                        @Override
                        public final void onInterstitialDisplayed(Ad ad) {
                            // show forwards the display event to the item's adInfo when one is
                            // set.
                            cachedInterstitialAd.show();
                        }

                        @Override
                        public final void onAdLoaded(Ad ad) {
                            // The time is stamped before the item is cached, because hasExpired
                            // measures expiry from it.
                            cachedInterstitialAd.loadedTimeMillis = System.currentTimeMillis();
                            items.add(cachedInterstitialAd);
                            loading.set(false);
                            notifyAdLoaded();
                        }
                    });
                    // The IllegalStateException of an ad still being displayed is caught by the
                    // outer handler, so this path loads nothing and listeners are not told.
                    this.loading.set(true);
                    cachedInterstitialAd.interstitialAd.loadAd(EnumSet.<CacheFlag>of(CacheFlag.NONE));
                }
                catch (Exception ex) { this.loading.set(false); }
            }
            catch (Error error) { this.loading.set(false); }
        }
    }

    public final synchronized CachedInterstitialAd takeAd() {
        if (this.contextRef == null) {
            return null;
        }
        boolean removedExpired = false;
        CachedInterstitialAd ad = null;
        final Iterator<CachedInterstitialAd> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ad = iterator.next();
            // The first non-null item whose hasExpired is false is returned. Non-null items before it
            // whose hasExpired is true are removed, and null entries stay in place.
            if (ad != null && !ad.hasExpired()) {
                iterator.remove();
                break;
            }
            if (ad == null || !ad.hasExpired()) {
                continue;
            }
            removedExpired = true;
            iterator.remove();
            // Expired ads are destroyed as they are removed, so the cache does not keep them.
            ad.interstitialAd.destroy();
            ad = null;
        }
        // The sequence field gets a fixed value only when expired items were dropped and none was
        // left to return. For example, a list holding one expired ad returns null and sets it.
        if (removedExpired && ad == null) {
            this.sequence = 0x70000002;
        }
        return ad;
    }
}
