/*
 * Fetches interstitial ads through an InterstitialAdLoader and keeps loaded InterstitialAdHolder
 * items in the inherited cachedAds list, matched by the unit ID that getUnitId derives from a
 * placement. showAd and requestAndShow either serve a cached match or start a fetch through
 * loadAd. The inherited loading flag, guarded by lock, allows one fetch at a time. pendingShow
 * decides whether a finished fetch only caches the ad or passes it to the waiting callback wrapped
 * in an AdmobInterstitialBackupStrategy. Every result and error is tagged with ad type 3.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.InterstitialAdHolder;
import com.cmcm.freevpn.advertise.ads.InterstitialAdLoader;
import com.cmcm.freevpn.advertise.strategy.AdmobInterstitialBackupStrategy;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class InterstitialAdLoaderProvider extends BaseAdProvider {
    /**
     * Created lazily under lock on the first fetch and reused afterwards.
     */
    InterstitialAdLoader adLoader;

    InterstitialAdLoaderProvider() {
    }

    /**
     * A cached holder counts only when its unit ID matches the placement's and its interstitialAd
     * is non-null and reports isLoaded(), so a holder that is still loading does not satisfy the
     * check.
     */
    @Override
    public final boolean hasAd(final int cacheType) {
        synchronized(cachedAds){
            // Pruning first keeps expired holders, and holders whose context is finishing, from
            // being reported as available.
            removeExpiredAds();
            for (int i = 0; i < cachedAds.size(); i++) {
                BaseAdItem basead = cachedAds.get(i);
                if (!(basead instanceof InterstitialAdHolder)) {
                    continue;
                }
                if (getUnitId(cacheType).equals(((InterstitialAdHolder) basead).unitId)) {
                    if (((InterstitialAdHolder) basead).interstitialAd != null
                            && ((InterstitialAdHolder) basead).interstitialAd.isLoaded()) {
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

    @Override
    public void showAd(int adPlacement) {
        // Clearing the request-and-show intent makes a fetch started from here deliver the ad
        // itself instead of only caching it.
        pendingShow = false;
        removeExpiredAds();
        AdmobInterstitialBackupStrategy interstitialAdStrategyItemInfo = null;
        // Without a waiting callback nobody can take an ad, so the method only tries to fetch one.
        if (primaryCallback != null || secondaryCallback != null) {
            if (cachedAds.size() > 0) {
                synchronized (cachedAds) {
                    int adIndex = -1;
                    // find an ad spec with the specify ad placement.
                    for (int i = 0; i < cachedAds.size(); i++) {
                        BaseAdItem baseAdItem = cachedAds.get(i);
                        if (!(baseAdItem instanceof InterstitialAdHolder)) {
                            continue;
                        }
                        if (getUnitId(adPlacement).equals(
                                ((InterstitialAdHolder) baseAdItem).unitId)) {
                            adIndex = i;
                            break;
                        }
                    }

                    // The holder is removed from the cache before it is handed out, so the same ad
                    // cannot be delivered twice.
                    if (-1 != adIndex) {
                            interstitialAdStrategyItemInfo =
                                    new AdmobInterstitialBackupStrategy(cachedAds.remove(adIndex), adPlacement);

                    }
                }
                if (interstitialAdStrategyItemInfo != null) {
                    // One listener is served per delivery, the primary if set and otherwise the
                    // secondary, and the served reference is nulled so it is not called again.
                    if (primaryCallback != null) {
                        primaryCallback.onResult(
                                (byte) 3,
                                interstitialAdStrategyItemInfo);
                        primaryCallback = null;
                    } else if (secondaryCallback != null) {
                        secondaryCallback.onResult(
                                (byte) 3,
                                interstitialAdStrategyItemInfo);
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
     * Iterates over a copy so entries can be removed from cachedAds during the loop; load() is
     * called on each holder that is removed.
     */
    @Override
    public void removeExpiredAds() {
        synchronized (cachedAds) {
            if (cachedAds != null) {
                List<BaseAdItem> adItems = new ArrayList<>(cachedAds);
                for (int i = 0; i < adItems.size(); i++) {
                    BaseAdItem baseAdItem = adItems.get(i);
                    if (baseAdItem == null) {
                        continue;
                    }
                    Context context = ((InterstitialAdHolder) baseAdItem).getContext();
                    if (baseAdItem.hasExpired() || isActivityFinishing(context)) {
                        cachedAds.remove(baseAdItem);
                        ((InterstitialAdHolder) baseAdItem).load();
                    }
                }
            }
        }
    }

    /**
     * When a usable ad is already cached this only clears loading. Otherwise the placement is
     * stored in adType because onAdLoaded wraps the ad with that stored value after the fetch
     * completes.
     */
    @Override
    protected void loadAd(int cacheType) {
        if (hasAd(cacheType)) {
            synchronized (lock) {
                loading = false;
            }
        } else {
            adType = cacheType;
            loadAd(getUnitId(adType));
        }
    }

    /**
     * Sets pendingShow before fetching, so a finished fetch caches the ad and the listener only
     * gets a null controller. On the cached branch the callback reference is not cleared.
     */
    @Override
    public void requestAndShow(int cacheType) {
        if (hasAd(cacheType)) {
            synchronized (lock) {
                loading = false;
            }
            if (primaryCallback != null) {
                // A null controller only signals readiness; the ad stays in cachedAds, where a
                // later showAd can take it.
                primaryCallback.onResult((byte) 3, null);
            } else if (secondaryCallback != null) {
                secondaryCallback.onResult((byte) 3, null);
            }
        } else {
            pendingShow = true;
            adType = cacheType;
            loadAd(getUnitId(adType));
        }
    }

    /**
     * Placements 1, 3, 9, 6 and 10 each have their own key. Any other value, for example 2,
     * resolves the same key as placement 6.
     */
    private static String getUnitId(int adPlacement) {
        String resolveUnitId;

        if (1 == adPlacement) {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_DAILY_CHECKIN_HIGH");
        } else if (3 == adPlacement) {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_DISCONNECT_HIGH");
        } else if (9 == adPlacement) {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_CONNECT_HIGH");
        } else if (6 == adPlacement) {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_TASK_HIGH");
        } else if (10 == adPlacement) {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_CONNECTED_INTER_AD");
        }
        else {
            resolveUnitId = InterstitialAdLoader
                    .resolveUnitId("UNITID_INTERSTITIAL_TASK_HIGH");
        }
        return resolveUnitId;
    }

    /**
     * Ends the current load and reports the code to the primary callback, or to the secondary if
     * no primary is set, then clears that reference; with neither set the error goes nowhere.
     */
    private void notifyError(int errorCode) {
        synchronized (lock) {
            loading = false;
        }
        if (primaryCallback != null) {
                primaryCallback.onError((byte) 3, errorCode);
            primaryCallback = null;
        } else if (secondaryCallback != null) {
                secondaryCallback.onError((byte) 3, errorCode);
            secondaryCallback = null;
        }
    }

    /**
     * Receives every successful fetch, whether it was polled at once in loadAd or arrived later
     * through loadListener.
     */
    private void onAdLoaded(InterstitialAdHolder adHolder) {
        synchronized (lock) {
            loading = false;
        }
        // Request-and-show path: the ad is cached unless the provider's own context is finishing,
        // in which case load() is called on the holder instead, and the listener is told only that
        // an ad is ready.
        if (pendingShow) {
            pendingShow = false;
            if (!isActivityFinishing(contextRef.get())) {
                synchronized (cachedAds) {
                    cachedAds.add(adHolder);
                }
            } else {
                adHolder.load();
            }

            if (primaryCallback != null) {
                primaryCallback.onResult((byte) 3, null);
                primaryCallback = null;
            } else if (secondaryCallback != null) {
                secondaryCallback.onResult((byte) 3, null);
                secondaryCallback = null;
            }

        } else {
            AdmobInterstitialBackupStrategy admobNativeAdStrategy = null;
            // A waiting listener takes the ad directly, wrapped with the placement stored in
            // adType, and the ad is not cached.
            if (primaryCallback != null || secondaryCallback != null) {

                admobNativeAdStrategy = new AdmobInterstitialBackupStrategy(adHolder, adType);
                if (primaryCallback != null) {
                    primaryCallback.onResult((byte) 3,
                            admobNativeAdStrategy);
                    primaryCallback = null;
                } else if (secondaryCallback != null) {
                    secondaryCallback.onResult((byte) 3,
                            admobNativeAdStrategy);
                    secondaryCallback = null;
                }
            } else {
                // just keep it here
                if (!hasAd(adType)) {
                    if (!isActivityFinishing(contextRef.get())) {
                        synchronized (cachedAds) {
                            cachedAds.add(adHolder);
                        }
                    } else {
                        adHolder.load();
                    }

                }
            }
        }
    }

    /**
     * Returns false after reporting 1000 when there is no network, and also when a fetch is
     * already running; returns true once a fetch has started. Loading is checked and set under
     * lock so two callers cannot both start one.
     */
    private boolean loadAd(String unitId) {

        if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            notifyError(1000);
        } else {
            synchronized (lock) {
                if (loading) {
                    return false;
                } else {
                    loading = true;
                }
                if (adLoader == null) {
                    adLoader = new InterstitialAdLoader();
                }
            }

            // The unit ID is invalidated before loading, then the loader is polled at once because
            // it may already hold a ready ad.
            adLoader.invalidate(unitId);
            adLoader.load(contextRef.get(), unitId);
            InterstitialAdHolder adHolder = adLoader.pollAd();

            int errorCode = adLoader.getErrorCode();
            // This loader code fails the request immediately. A null poll with any other code
            // means the fetch is still running, so loadListener is attached to wait for it.
            if (errorCode == -2147483647) {
                notifyError(errorCode);
            } else if (adHolder != null) {
                onAdLoaded(adHolder);
            } else {
                adLoader.addListener(loadListener);
            }
            return true;
        }
        return false;
    }

    /**
     * Completes a fetch that did not finish synchronously: onClose polls for the ad and reports
     * 2001 if none is there, while onProgress forwards the loader's error code.
     */
    private final AdShowListener loadListener = new AdShowListener() {
        @Override
        public void onClose() {
            InterstitialAdHolder interstitialAdHolder = adLoader.pollAd();
            if (interstitialAdHolder != null) {
                onAdLoaded(interstitialAdHolder);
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
