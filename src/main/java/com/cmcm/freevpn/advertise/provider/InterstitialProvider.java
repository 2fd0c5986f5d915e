/*
 * Fetches CachedNativeAd items through a NativeAdCacheManager and reports them to the inherited
 * listeners with result code 5. A slot number (adType) picks a placement's unit ids, and
 * requestAndShow, showAd and loadAd all lead into requestAd. requestAd allows one load at a time
 * through the loading flag under lock, tries to take an ad at once, and otherwise waits on
 * loadListener. Every outcome passes through onAdReady or notifyError, which reset loading before
 * notifying. Ads that nobody claims stay in cachedAds and are matched to a slot by the first unit
 * id of its list.
 */
package com.cmcm.freevpn.advertise.provider;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.advertise.cache.NativeAdCacheManager;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.strategy.InterstitialResult;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class InterstitialProvider extends BaseAdProvider {

    /**
     * Created by the first requestAd that gets past the checks, then reused.
     */
    NativeAdCacheManager adManager;

    /**
     * Registered on adManager when no ad was ready at request time; onProgress passes its value on
     * as an error code, and onClose takes an ad or fails with 2001.
     */
    private final AdShowListener loadListener = new AdShowListener() {
        @Override
        public final void onProgress(int i) {
            InterstitialProvider.this.notifyError(i);
        }

        @Override
        public final void onClose() {
            CachedNativeAd takeAd = InterstitialProvider.this.adManager.takeAd();
            if (takeAd != null) {
                InterstitialProvider.this.onAdReady(takeAd);
            } else {
                InterstitialProvider.this.notifyError(2001);
            }
        }
    };

    InterstitialProvider() {
    }

    /**
     * Slots 1, 3, 4, 5, 7 and 8 each have a placement and 9 gets UNITID_INTERSTITIAL_CONNECT;
     * every other value, 2 and 6 included, gets UNITID_INTERSTITIAL_TASK because 9 != adType holds
     * for it.
     */
    private static String[] getUnitIds(int adType) {
        String[] unitIds;
        if (1 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_DAILY_CHECKIN");
        } else if (3 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_DISCONNECT");
        } else if (4 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_TIMEWALL_AD");
        } else if (5 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_DISCONNECT_AD");
        } else if (7 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_OPEN_APP_AD");
        } else if (8 == adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_AUTO_CONNECT_AD");
        } else if (6 == adType || 9 != adType) {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_TASK");
        } else {
            unitIds = NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_CONNECT");
        }
        return unitIds;
    }

    /**
     * With pendingShow set, the ad is cached and the listener gets only a null result as a
     * readiness signal; otherwise a waiting listener receives the ad wrapped in an
     * InterstitialResult; with no listener, the ad is cached only if none is cached for adType and
     * is dropped otherwise.
     */
    private void onAdReady(CachedNativeAd cachedNativeAd) {
        synchronized (this.lock) {
            this.loading = false;
        }
        if (this.pendingShow) {
            this.pendingShow = false;
            synchronized (this.cachedAds) {
                this.cachedAds.add(cachedNativeAd);
            }
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 5, null);
                this.primaryCallback = null;
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 5, null);
                this.secondaryCallback = null;
            }
        } else if (this.primaryCallback != null || this.secondaryCallback != null) {
            // Uses adType from the last request as the result's slot.
            InterstitialResult interstitialResult = new InterstitialResult(cachedNativeAd, this.adType);
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 5, interstitialResult);
                this.primaryCallback = null;
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 5, interstitialResult);
                this.secondaryCallback = null;
            }
        } else if (!hasAd(this.adType)) {
            synchronized (this.cachedAds) {
                this.cachedAds.add(cachedNativeAd);
            }
        }
    }

    private boolean requestAd(String[] unitIds) {
        // Checked in this order: FacebookAdProvider.isFacebookInstalled() returning false gives
        // error 3, and no network gives 1000, before the loading flag is even looked at.
        if (!FacebookAdProvider.isFacebookInstalled()) {
            notifyError(3);
            return false;
        } else if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            notifyError(1000);
            return false;
        } else {
            synchronized (this.lock) {
                // While a load is in flight the call returns false without notifying, and the
                // listener waits for the earlier load's result.
                if (this.loading) {
                    return false;
                }
                this.loading = true;
                if (this.adManager == null) {
                    this.adManager = new NativeAdCacheManager();
                }
            }
            this.adManager.setUnitIds(unitIds);
            this.adManager.init(this.contextRef.get(), unitIds);
            // Tries to take an ad right after init; if none is ready, loadListener is registered
            // to hear about it later.
            CachedNativeAd takeAd = this.adManager.takeAd();
            int errorCode = this.adManager.getErrorCode();
            // Either of these two codes ends the request through notifyError, even if takeAd
            // returned an ad.
            if (errorCode == -2147483647 || errorCode == -2147483644) {
                notifyError(errorCode);
            } else if (takeAd != null) {
                onAdReady(takeAd);
            } else {
                this.adManager.addListener(this.loadListener);
            }
            return true;
        }
    }

    @Override
    public final void init() {
        this.contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
    }

    @Override
    public final void removeExpiredAds() {
        ArrayList<BaseAdItem> arrayList;
        // Iterates over a copy so that removing from cachedAds inside the loop does not throw
        // ConcurrentModificationException; the cast to CachedNativeAd holds because onAdReady adds
        // only that type, and load() is called on each removed item.
        synchronized (this.cachedAds) {
            if (this.cachedAds != null) {
                arrayList = new ArrayList<BaseAdItem>(this.cachedAds);
                for (BaseAdItem baseAdItem : arrayList) {
                    if (baseAdItem != null && baseAdItem.hasExpired()) {
                        this.cachedAds.remove(baseAdItem);
                        ((CachedNativeAd) baseAdItem).load();
                    }
                }
            }
        }
    }

    @Override
    public final boolean hasAd(int adType) {
        // The nested removeExpiredAds takes the same monitor again, which Java allows because
        // monitors are reentrant; matching reads index 0 of the slot's unit id array, so that
        // array must not be empty.
        synchronized (this.cachedAds) {
            removeExpiredAds();
            for (int index = 0; index < this.cachedAds.size(); index++) {
                BaseAdItem baseAdItem = this.cachedAds.get(index);
                if ((baseAdItem instanceof CachedNativeAd) && getUnitIds(adType)[0].equals(((CachedNativeAd) baseAdItem).unitId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only reports to the listener that an ad is ready; the ad itself stays cached.
     */
    @Override
    public final void requestAndShow(int adType) {
        // When an ad is cached, the listener gets the null readiness result but stays registered,
        // and the ad stays in cachedAds for a later showAd.
        if (hasAd(adType)) {
            synchronized (this.lock) {
                this.loading = false;
            }
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 5, null);
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 5, null);
            }
        } else {
            // pendingShow makes onAdReady cache the fetched ad and send only the readiness result.
            this.pendingShow = true;
            this.adType = adType;
            requestAd(getUnitIds(adType));
        }
    }

    /**
     * Hands a cached ad for the slot to the listener, or starts loading one.
     */
    @Override
    public final void showAd(int adType) {
        // Clearing pendingShow means an ad from a load started here is handed over instead of only
        // announced.
        this.pendingShow = false;
        removeExpiredAds();
        // No listener, an empty cache, or no ad matching the slot all lead to loadAd; with no
        // listener set, onAdReady then caches the fetched ad.
        if ((this.primaryCallback != null || this.secondaryCallback != null) && this.cachedAds.size() > 0) {
            InterstitialResult interstitialResult = null;
            synchronized (this.cachedAds) {
                // Linear search for the first CachedNativeAd whose unitId equals the slot's first
                // unit id; index ends at -1 when nothing matches.
                int index = 0;
                while (true) {
                    if (index >= this.cachedAds.size()) {
                        index = -1;
                        break;
                    } else if ((this.cachedAds.get(index) instanceof CachedNativeAd) && getUnitIds(adType)[0].equals(((CachedNativeAd) this.cachedAds.get(index)).unitId)) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (-1 != index) {
                    interstitialResult = new InterstitialResult(this.cachedAds.remove(index), adType);
                }
            }
            if (interstitialResult != null) {
                if (this.primaryCallback != null) {
                    this.primaryCallback.onResult((byte) 5, interstitialResult);
                    // Only one listener is called, primaryCallback before secondaryCallback, and it is
                    // dropped after one result.
                    this.primaryCallback = null;
                } else if (this.secondaryCallback != null) {
                    this.secondaryCallback.onResult((byte) 5, interstitialResult);
                    this.secondaryCallback = null;
                }
                synchronized (this.lock) {
                    this.loading = false;
                }
                return;
            }
            loadAd(adType);
        } else {
            loadAd(adType);
        }
    }

    @Override
    protected final void loadAd(int adType) {
        // A cached ad for the slot ends the call after clearing loading, with no listener
        // callback.
        if (hasAd(adType)) {
            synchronized (this.lock) {
                this.loading = false;
            }
            return;
        }
        this.adType = adType;
        requestAd(getUnitIds(adType));
    }

    /**
     * Also reached through loadListener.onProgress, so load failures reported later end up here as
     * well.
     */
    private void notifyError(int errorCode) {
        synchronized (this.lock) {
            this.loading = false;
        }
        if (this.primaryCallback != null) {
            this.primaryCallback.onError((byte) 5, errorCode);
            this.primaryCallback = null;
        } else if (this.secondaryCallback != null) {
            this.secondaryCallback.onError((byte) 5, errorCode);
            this.secondaryCallback = null;
        }
    }
}
