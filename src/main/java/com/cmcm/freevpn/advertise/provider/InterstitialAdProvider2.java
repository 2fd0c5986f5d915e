/*
 * Fetches ads through a NativeAdCacheManager for placement-mapped unit-ID lists and keeps
 * CachedNativeAd items in the inherited cachedAds list. showAd and requestAndShow serve a cached
 * match or fall through to requestAds. lock guards the single-fetch loading flag. pendingShow
 * decides between caching the ad with a null notification and handing it over wrapped in a
 * DeferredAdStrategy. Results and errors carry ad type 4, and fetches are refused with error 3
 * unless FacebookAdProvider reports Facebook as installed.
 */
package com.cmcm.freevpn.advertise.provider;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.advertise.cache.NativeAdCacheManager;
import com.cmcm.freevpn.advertise.strategy.DeferredAdStrategy;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class InterstitialAdProvider2 extends BaseAdProvider{
    /**
     * Created lazily under lock on the first fetch; setUnitIds and init are called on it again for
     * each request.
     */
    NativeAdCacheManager adLoader;

    InterstitialAdProvider2() {
    }

    /**
     * 缓存中是否有该广告位可用的广告
     */
    @Override
    public final boolean hasAd(final int cacheType){
        // Only the first unit ID of the placement's list is compared, and no loaded-state check is
        // made, so being in the cache is enough.
        synchronized(cachedAds){
            removeExpiredAds();
            for (int i = 0; i < cachedAds.size(); i++) {
                BaseAdItem baseAdItem= cachedAds.get(i);
                if (baseAdItem instanceof CachedNativeAd) {
                    if (getUnitIds(cacheType)[0].equals(((CachedNativeAd) baseAdItem).unitId)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }


    @Override
    public void init() {
        contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
    }

    /**
     * 显示一条广告
     */
    @Override
    public void showAd(int adPlacement) {
        // Clearing pendingShow makes a fetch started from here deliver the ad to the listener
        // instead of only caching it.
        pendingShow = false;
        removeExpiredAds();
        DeferredAdStrategy nativeAdStrategy2ItemInfo = null;
        // Without a waiting callback nobody can take an ad, so the method only tries to fetch one.
        if (primaryCallback != null || secondaryCallback != null) {
            if (cachedAds.size() > 0) {
                synchronized (cachedAds) {
                    int adIndex = -1;
                    // find an ad spec with the specify ad placement.
                    for (int i = 0; i < cachedAds.size(); i++) {
                        BaseAdItem adItem= cachedAds.get(i);

                        if (adItem instanceof CachedNativeAd) {
                            if (getUnitIds(adPlacement)[0]
                                    .equals(((CachedNativeAd) adItem).unitId)) {
                                adIndex = i;
                                break;
                            }
                        }
                    }

                    // The matched entry is removed before it is wrapped, so the same cached ad
                    // cannot be delivered twice.
                    if (-1 != adIndex) {
                        // build native ad strategy to display..
                            nativeAdStrategy2ItemInfo =
                                    new DeferredAdStrategy(cachedAds.remove(adIndex), adPlacement);

                    }
                }
                if (nativeAdStrategy2ItemInfo != null) {
                    // Delivery goes to the primary callback if set, otherwise to the secondary,
                    // and the served reference is nulled so each delivery reaches one listener
                    // once.
                    if (primaryCallback != null) {
                        primaryCallback.onResult(
                                (byte) 4,
                                nativeAdStrategy2ItemInfo);
                        primaryCallback = null;
                    } else if (secondaryCallback != null) {
                        secondaryCallback.onResult(
                                (byte) 4,
                                nativeAdStrategy2ItemInfo);
                        secondaryCallback = null;
                    }
                    synchronized (lock) {
                        loading = false;
                    }
                } else {
                    loadAd(adPlacement);
                }
            } else {
                loadAd(adPlacement);
            }
        } else {
            loadAd(adPlacement);
        }
    }


    /**
     * Iterates over a snapshot so cachedAds can shrink during the loop. Only expiry removes an
     * item here, and load() is called on each removed item.
     */
    @Override
    public void removeExpiredAds() {
        synchronized (cachedAds) {
            if (cachedAds != null) {
                List<BaseAdItem> adItems = new ArrayList<>(cachedAds);
                for (int i = 0; i < adItems.size(); i++) {
                    BaseAdItem adItem = adItems.get(i);
                    if (adItem == null) {
                        continue;
                    }
                    if (adItem.hasExpired()) {
                        cachedAds.remove(adItem);
                        ((CachedNativeAd) adItem).load();
                    }
                }
            }
        }
    }

    /**
     * 加载该广告位的广告
     */
    @Override
    protected void loadAd(int cacheType) {

        if (hasAd(cacheType)) {
            synchronized (lock) {
                loading = false;
            }
        } else {
            // adType is stored because onAdReady wraps the ad with it after this call has
            // returned.
            adType = cacheType;
            requestAds(getUnitIds(adType));
        }
    }

    /**
     * 如果已有广告，直接回调。如果没有，进行加载，加载成功后缓存，不直接展示。
     */
    @Override
    public void requestAndShow(int cacheType) {
        // On the cached branch the listener gets a null strategy and the ad stays in cachedAds for
        // a later showAd; the callback reference is not cleared here.
        if (hasAd(cacheType)) {
            synchronized (lock) {
                loading = false;
            }
            if (primaryCallback != null) {
                primaryCallback.onResult((byte) 4, null);
            } else if (secondaryCallback != null) {
                secondaryCallback.onResult((byte) 4, null);
            }
        } else {
            pendingShow = true;
            adType = cacheType;
            requestAds(getUnitIds(adType));
        }
    }

    /**
     * Placements 1, 3, 4, 5, 7, 8, 6 and 9 each map to a key. Any other value, such as 10,
     * resolves the same list as placement 6. The whole array goes to the loader, while cache
     * matching uses only element 0.
     */
    private static String[] getUnitIds(int adPlacement) {
        String[] interstitialUintIds;
        if (1 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_DAILY_CHECKIN_HIGH");
        } else if (3 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager.getUnitIdsForPlacement("UNITID_INTERSTITIAL_DISCONNECT_HIGH");
        } else if (4 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager.getUnitIdsForPlacement("UNITID_TIMEWALL_AD_HIGH");
        } else if (5 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager.getUnitIdsForPlacement("UNITID_TDISCONNECT_AD_HIGH");
        } else if (7 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager.getUnitIdsForPlacement("UNITID_OPEN_APP_AD_HIGH");
        } else if (8 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager
                            .getUnitIdsForPlacement("UNITID_AUTO_CONNECT_AD_HIGH");
        } else if (6 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager
                            .getUnitIdsForPlacement("UNITID_INTERSTITIAL_TASK_HIGH");
        } else if (9 == adPlacement) {
            interstitialUintIds =
                    NativeAdCacheManager
                            .getUnitIdsForPlacement("UNITID_INTERSTITIAL_CONNECT_HIGH");
        } else {
            interstitialUintIds =
                    NativeAdCacheManager
                            .getUnitIdsForPlacement("UNITID_INTERSTITIAL_TASK_HIGH");
        }
        return interstitialUintIds;
    }


    /**
     * Ends the current load and reports the code to one callback, primary first, then clears it;
     * when no callback is set the error goes nowhere.
     */
    private void notifyError(int errorCode) {
        synchronized (lock) {
            loading = false;
        }
        if (primaryCallback != null) {
            primaryCallback.onError((byte) 4, errorCode);
            primaryCallback = null;
        } else if (secondaryCallback != null) {
            secondaryCallback.onError((byte) 4, errorCode);
            secondaryCallback = null;
        }
    }

    /**
     *
     * 广告加载完成时，交给回调或加入到cachedAds
     */
    private void onAdReady(CachedNativeAd cachedNativeAd) {
        // Loading is released before any listener runs, so a listener reacting to the result can
        // start another request.
        synchronized (lock) {
            loading = false;
        }
        // The ad is cached here without any finishing-activity check, then the listener is told
        // only that an ad is ready.
        if (pendingShow) {
            pendingShow = false;
            synchronized (cachedAds) {
                cachedAds.add(cachedNativeAd);
            }
            if (primaryCallback != null) {
                primaryCallback.onResult((byte) 4, null);
                primaryCallback = null;
            } else if (secondaryCallback != null) {
                secondaryCallback.onResult((byte) 4, null);
                secondaryCallback = null;
            }
        } else {
            DeferredAdStrategy nativeAdStrategy = null;
            if (primaryCallback != null || secondaryCallback != null) {
                nativeAdStrategy = new DeferredAdStrategy(cachedNativeAd, adType);

                if (primaryCallback != null) {
                    primaryCallback.onResult((byte) 4, nativeAdStrategy);
                    primaryCallback = null;
                } else if (secondaryCallback != null) {
                    secondaryCallback.onResult(
                            (byte) 4, nativeAdStrategy);
                    secondaryCallback = null;
                }
            } else {
                // just keep the ad here..
                if (!hasAd(adType)) {
                    // The ad is kept only when no ad for that unit ID is cached already; otherwise
                    // it is dropped without calling load().
                    synchronized (cachedAds) {
                        cachedAds.add(cachedNativeAd);
                    }
                }
            }
        }
    }

    /**
     * Returns false after reporting 3 when Facebook is not installed, after reporting 1000 without
     * network, or when a fetch is already running; returns true once one has started. Because of
     * this order, the install error is reported ahead of the network error.
     */
    private boolean requestAds(String[] unitIds) {
        if (!FacebookAdProvider.isFacebookInstalled()) {
            notifyError(3);
        } else if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            notifyError(1000);
        } else {
            // Loading is checked and set under lock, so two callers cannot start concurrent
            // fetches.
            synchronized (lock) {
                if (loading) {
                    return false;
                } else {
                    loading = true;
                }
                if (adLoader == null) {
                    adLoader = new NativeAdCacheManager();
                }
            }

            adLoader.setUnitIds(unitIds);
            adLoader.init(contextRef.get(), unitIds);

            // The manager may already hold a ready ad after init, so one is taken at once before
            // waiting.
            CachedNativeAd cachedNativeAd = adLoader.takeAd();
            int errorCode = adLoader.getErrorCode();
            // Either of these codes fails the request immediately. A null ad with any other code
            // means the fetch continues, and loadListener is attached.
            if (errorCode == -2147483647
                    || errorCode == -2147483644) {
                notifyError(errorCode);
            } else if (cachedNativeAd != null) {
                onAdReady(cachedNativeAd);
            } else {
                adLoader.addListener(loadListener);
            }
            return true;
        }
        return false;
    }

    /**
     * Finishes an asynchronous fetch: onClose takes the ad or reports 2001 when none arrived, and
     * onProgress passes the manager's error code straight to notifyError.
     */
    private final AdShowListener loadListener = new AdShowListener() {
        @Override
        public void onClose() {
            CachedNativeAd cachedNativeAd = adLoader.takeAd();
            if (cachedNativeAd != null) {
                onAdReady(cachedNativeAd);
            } else {
                notifyError(2001);
            }
        }

        @Override
        public void onProgress(int errorCode) {
            notifyError(errorCode);
        }
    };
}
