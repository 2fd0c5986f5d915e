package com.cmcm.freevpn.advertise.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.advertise.AdComponentBase;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmsecurity.essential.config.RemoteConfig;
import com.facebook.ads.AdSize;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.e;
import com.facebook.ads.e$1;
import com.facebook.ads.f;
import com.facebook.ads.internal.f_2;
import com.facebook.ads.internal.server.AdPlacementType;
import com.facebook.ads.internal.util.x;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds at most one interstitial for the current unit id. The context is held weakly so the cache
 * does not keep it alive.
 */
public final class InterstitialAdCacheManager extends AdComponentBase<CachedInterstitialAd> {

    private AtomicBoolean initialized;

    private WeakReference<Context> contextRef;

    private String unitId;

    public InterstitialAdCacheManager() {
        this.initialized = new AtomicBoolean(false);
        this.unitId = "";
    }

    public final synchronized void init(Context context, String unitId) {
        // Null arguments are ignored without changing state.
        if (context == null || unitId == null) {
            return;
        }
        // Once initialized, init only tops the cache up. A new unit id takes effect only after
        // setUnitId has reset initialized.
        if (this.initialized.get()) {
            this.loadAd();
        } else {
            this.contextRef = new WeakReference<Context>(context);
            this.unitId = unitId;
            this.items.clear();
            this.loadAd();
            this.initialized.set(true);
        }
    }

    /**
     * Empty names and the daily check-in name share one default id. Any other name that is not the
     * task name falls back to the task default. Remote config can override the two named cases.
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
            if (!s.equals(this.unitId)) {
                this.initialized.set(false);
            }
        }
    }

    final synchronized void notifyAdLoaded() {
        final List<AdShowListener> listeners = new ArrayList<>();
        listeners.addAll(this.listeners);
        for (final AdShowListener adShowListener : listeners) {
            if (adShowListener != null) {
                adShowListener.onClose();
            }
        }
    }

    final synchronized void notifyError(final int n) {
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
        // Loads only when the cache is empty, because one item is the cap.
        if (1 - this.items.size() > 0) {
            try {
                try {
                    this.contextRef.get();
                    final String unitId = this.unitId;
                    final CachedInterstitialAd cachedInterstitialAd = new CachedInterstitialAd(unitId);
                    cachedInterstitialAd.interstitialAd.g = new f() {
                        @Override
                        public final void b() {
                        }

                        @Override
                        public final void a() {
                        }

                        @Override
                        public final void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {
                            notifyError(error.i);
                        }

                        @Override
                        public final void c() {
                            if (cachedInterstitialAd.clickCallback != null) {
                                cachedInterstitialAd.clickCallback.run();
                            }
                        }

                        @Override
                        public final void d() {
                            cachedInterstitialAd.show();
                        }

                        @Override
                        public final void a(com.facebook.ads.a_2 ad) {
                            // The time is stamped before the item is cached, because canShow
                            // measures expiry from it.
                            cachedInterstitialAd.loadedTimeMillis = System.currentTimeMillis();
                            items.add(cachedInterstitialAd);
                            notifyAdLoaded();
                        }
                    };
                    // Start loading the interstitial directly on its internal controller.
                    final e interstitialAd = cachedInterstitialAd.interstitialAd;
                    final EnumSet<CacheFlag> cacheFlags = EnumSet.<CacheFlag>of(CacheFlag.NONE);
                    interstitialAd.e_3 = false;
                    // The IllegalStateException is caught by the outer handler, so this path loads
                    // nothing and listeners are not told.
                    if (interstitialAd.f) {
                        throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
                    }
                    // Any earlier d is released before a new one replaces it.
                    if (interstitialAd.d != null) {
                        interstitialAd.d.a(false);
                        interstitialAd.d = null;
                    }
                    final AdSize adSize = AdSize.b;
                    final f_2 adSizeInfo = x.a(AdSize.b);
                    interstitialAd.d = new com.facebook.ads.internal.a_2(interstitialAd.b, interstitialAd.c, adSizeInfo, AdPlacementType.INTERSTITIAL, adSize, e.a, (EnumSet)cacheFlags);
                    interstitialAd.d.a(new e$1(interstitialAd));
                    interstitialAd.d.a((String)null);
                }
                catch (Exception ex) {}
            }
            catch (Error error) {}
        }
    }

    public final synchronized CachedInterstitialAd takeAd() {
        // Returns null until init has stored a context.
        if (this.contextRef == null) {
            return null;
        }
        boolean removedExpired = false;
        CachedInterstitialAd ad = null;
        final Iterator<CachedInterstitialAd> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ad = iterator.next();
            // The first non-null item whose canShow is false is returned. Non-null items before it
            // whose canShow is true are removed, and null entries stay in place.
            if (ad != null && !ad.canShow()) {
                iterator.remove();
                break;
            }
            if (ad == null || !ad.canShow()) {
                continue;
            }
            removedExpired = true;
            iterator.remove();
            ad = null;
        }
        if (removedExpired && ad == null) {
            this.sequence = 0x70000002;
        }
        return ad;
    }
}
