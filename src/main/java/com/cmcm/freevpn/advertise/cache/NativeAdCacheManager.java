/*
 * Keeps a small cache of loaded native ads for a list of unit ids, requesting new ads in
 * round-robin order over those ids and notifying listeners as each request finishes. When the
 * manager is not enabled, init takes the context and ids, destroys pending and cached ads, and
 * fills the cache. When it is enabled, init refills only while needsRefill is set. fillCache drops
 * expired items and starts enough requests to reach the target. Each request's listener,
 * synchronized on the manager, moves a loaded ad into the items list sorted by priority, or
 * destroys it and reports the code. takeAd removes the first unexpired item and requests a
 * replacement when none is found.
 */
package com.cmcm.freevpn.advertise.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.advertise.AdComponentBase;
import com.cmcm.freevpn.advertise.SplashBlockFilter;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.provider.FbPlacementIds;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class NativeAdCacheManager extends AdComponentBase<CachedNativeAd> {

    /**
     * Compared by reference in fillCache: when unitIds is this very array, listeners get a
     * progress code and no ads are requested.
     */
    public static final String[] EMPTY_UNIT_IDS = new String[0];

    private boolean enabled = true;

    /**
     * Number of pending plus cached ads that fillCache aims for when called with useTarget true;
     * nothing in this class changes it from 1.
     */
    private int targetCount;

    private String[] unitIds;

    /**
     * Index of the unit id for the next request, wrapped back to 0 after the last id.
     */
    private int nextUnitIndex;

    /**
     * Counts requests started, and its value at request time becomes the cached ad's sequence.
     */
    private int requestCount;

    private int loadedCount;

    private long lastLoadTimeMillis;

    /**
     * Starts true, is set by takeAd and is cleared at the end of init, so a later init refills
     * only after an ad has been taken.
     */
    private boolean needsRefill;

    /**
     * When true, the load and error callbacks call onClose only once no request is pending,
     * instead of notifying on every result.
     */
    private boolean onlyNotifyWhenEmpty;

    /**
     * Ads whose load request is still outstanding; they count toward the target, so fillCache does
     * not request more while they are pending.
     */
    private final HashSet<NativeAd> pendingAds;

    private boolean keepHistory;

    private final List<CachedNativeAd> history;

    /**
     * An empty or null name, and any name not listed below, fall back to the daily check-in
     * placements.
     */
    public static String[] getUnitIdsForPlacement(String placementName) {
        String[] placement;
        if (TextUtils.isEmpty(placementName)) {
            placement =  FbPlacementIds.INSTANCE.getDailyCheckinPlacements();;
        } else {
            placement =  FbPlacementIds.INSTANCE.getDailyCheckinPlacements();;

            if ("UNITID_INTERSTITIAL_DAILY_CHECKIN".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getDailyCheckinPlacements();;
            }else if ("UNITID_INTERSTITIAL_DAILY_CHECKIN_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getDailyCheckinHighPlacements();;
            }else if ("UNITID_INTERSTITIAL_TASK".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeTaskPlacements();;
            }else if ("UNITID_INTERSTITIAL_TASK_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeTaskHighPlacements();;
            }else if ("UNITID_INTERSTITIAL_DISCONNECT".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeDisconnectPlacements();;
            }else if ("UNITID_INTERSTITIAL_DISCONNECT_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeDisconnectHighPlacements();;
            }else if ("UNITID_TIMEWALL_AD".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeTimewallPlacements();;
            }else if ("UNITID_TIMEWALL_AD_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeTimewallHighPlacements();;
            }else if ("UNITID_DISCONNECT_AD".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeDisconnectPlacements();;
            }else if ("UNITID_TDISCONNECT_AD_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeDisconnectHighPlacements();;
            }else if ("UNITID_OPEN_APP_AD".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeSplashPlacements();;
            }else if ("UNITID_OPEN_APP_AD_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeSplashHighPlacements();;
            }else if ("UNITID_AUTO_CONNECT_AD".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeAutoconnectPlacements();;
            }else if ("UNITID_AUTO_CONNECT_AD_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeAutoconnectHighPlacements();;
            }else if ("UNITID_INTERSTITIAL_CONNECT".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeConnectPlacements();;
            }else if ("UNITID_INTERSTITIAL_CONNECT_HIGH".equals(placementName)) {
                placement =  FbPlacementIds.INSTANCE.getNativeConnectHighPlacements();;
            }
        }
        return placement;
    }

    public NativeAdCacheManager() {
        this.targetCount = 1;
        this.unitIds = new String[0];
        this.nextUnitIndex = 0;
        this.requestCount = 0;
        this.loadedCount = 0;
        this.needsRefill = true;
        this.onlyNotifyWhenEmpty = false;
        this.pendingAds = new HashSet<NativeAd>();
        this.keepHistory = false;
        this.history = new ArrayList<CachedNativeAd>();
    }

    public final synchronized void setUnitIds(final String[] array) {
        // Arrays use reference equality here, so an array with the same contents still clears
        // isEnabled unless it is the very array stored, and the next init then resets the cache.
        if (array != null && !array.equals(this.unitIds)) {
            this.isEnabled = false;
        }
    }

    public final synchronized void init(final Context context, final String[] unitIds) {
        // Not enabled means first use, or a reset asked for through setUnitIds.
        if (!this.isEnabled) {
            this.lastLoadTimeMillis = System.currentTimeMillis();
            this.unitIds = unitIds;
            if (this.unitIds == null) {
                // A null array returns with the manager still disabled and lastLoadTimeMillis
                // already updated.
                return;
            }
            // Keeps the round-robin index inside the new array: for example, index 3 with a two-id
            // array restarts at 0.
            if (this.nextUnitIndex >= this.unitIds.length) {
                this.nextUnitIndex = 0;
            }
            // Outstanding requests and cached ads from the old ids are destroyed before the cache
            // is refilled for the new ones.
            final Iterator<NativeAd> iterator = this.pendingAds.iterator();
            while (iterator.hasNext()) {
                iterator.next().destroy();
            }
            this.pendingAds.clear();
            final Iterator<CachedNativeAd> iterator2 = this.items.iterator();
            while (iterator2.hasNext()) {
                iterator2.next().nativeAd.destroy();
            }
            this.items.clear();
            this.needsRefill = true;
            this.context = context;
            // needsRefill was just set, so the cache is filled whenever this branch runs.
            if (this.needsRefill) {
                this.fillCache(true);
            }
            this.isEnabled = true;
        } else if (this.needsRefill) {
            this.fillCache(true);
        }
        // Reached on every path except the null-array return, so a following init does nothing
        // until takeAd sets the flag again.
        this.needsRefill = false;
    }

    private synchronized void fillCache(boolean useTarget) {
        // No request can be built without a context from init.
        if (this.context == null) {
            return;
        }
        if (this.unitIds.equals(NativeAdCacheManager.EMPTY_UNIT_IDS)) {
            List<AdShowListener> listeners = new ArrayList<>();
            listeners.addAll(this.listeners);
            for (AdShowListener adShowListener: listeners) {
                adShowListener.onProgress(-2147483645);
            }
            return;
        }
        // Items whose hasExpired is true are dropped here, so they do not count toward the target.
        Iterator<CachedNativeAd> iterator2 = this.items.iterator();
        while (iterator2.hasNext()) {
            if (iterator2.next().hasExpired()) {
                iterator2.remove();
            }
        }
        // Example: a target of 1 with one pending request and no items gives 0, so nothing is
        // requested. With useTarget false the goal is 1, whatever targetCount holds.
        int n = useTarget ? (this.targetCount - (this.pendingAds.size() + this.items.size())) : (1 - (this.pendingAds.size() + this.items.size()));
        while (n > 0) {
            n -=1;
            // The values from before the increment are captured for the listener: the index
            // becomes the cached ad's priority and the request count becomes its sequence.
            final int nextUnitIndex = this.nextUnitIndex;
            this.nextUnitIndex += 1;
            final int requestCount = this.requestCount;
            this.requestCount +=1;
            final long currentTimeMillis = System.currentTimeMillis();
            NativeAd adInstance = null;
            try {
                // If construction throws StackOverflowError, the ad stays null and the loop goes
                // on to the next request, with the index already advanced.
                adInstance = new NativeAd(this.context, this.unitIds[nextUnitIndex]);
            } catch (StackOverflowError stackOverflowError) {
                stackOverflowError.printStackTrace();
            }
            NativeAd nativeAd = adInstance;
            if (nativeAd == null) {
                continue;
            }
            // A request counts as a splash request only when it uses the first id of either splash
            // list, and only such requests pass through the text filter in the load callback.
            boolean fbSplashAd = this.unitIds[nextUnitIndex].equals(FbPlacementIds.INSTANCE.getNativeSplashPlacements()[0]) || this.unitIds[nextUnitIndex].equals(FbPlacementIds.INSTANCE.getNativeSplashHighPlacements()[0]);
            // Wraps after advancing: with three ids, index 2 is used and the next request starts
            // at 0.
            if (this.nextUnitIndex >= this.unitIds.length) {
                this.nextUnitIndex = 0;
            }
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public final void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public final void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                @Override
                public final void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Locking on the manager keeps these updates to items, pendingAds and the
                    // counters from interleaving with its synchronized methods.
                    synchronized (NativeAdCacheManager.this) {
                        ++NativeAdCacheManager.this.loadedCount;
                        // The filter sees the ad body and call-to-action text joined together and
                        // lower-cased.
                        final String string = ((NativeAd)ad).getAdBody() + ((NativeAd)ad).getAdCallToAction();
                        // Splash placements drop ads whose text the filter rejects.
                        if (fbSplashAd && !SplashBlockFilter.getInstance().isAllowed(string.toLowerCase())) {
                            NativeAdCacheManager.this.sequence = 2010;
                            NativeAdCacheManager.this.pendingAds.remove(ad);
                            ((NativeAd)ad).destroy();
                            final List<AdShowListener> listeners = new ArrayList<>();
                            listeners.addAll(NativeAdCacheManager.this.listeners);
                            // In only-when-empty mode, listeners get onClose only when nothing is
                            // pending and some earlier ad is still cached. In the other mode, each
                            // listener gets onProgress with the filter code.
                            if (NativeAdCacheManager.this.onlyNotifyWhenEmpty) {
                                if (NativeAdCacheManager.this.pendingAds.size() <= 0 && NativeAdCacheManager.this.items.size() > 0) {
                                    for (final AdShowListener adShowListener : listeners) {
                                        if (adShowListener != null && NativeAdCacheManager.this.pendingAds.size() <= 0) {
                                            adShowListener.onClose();
                                        }
                                    }
                                }
                            } else {
                                for (final AdShowListener adShowListener2 : listeners) {
                                    adShowListener2.onProgress(2010);
                                }
                            }
                            return;
                        }
                        NativeAdCacheManager.this.sequence = 0;
                        // Only an ad still in pendingAds is cached, so a late callback for a
                        // request that init already destroyed and cleared adds nothing.
                        if (NativeAdCacheManager.this.pendingAds.remove(ad) && NativeAdCacheManager.this.context != null) {
                            // Priority is the unit id index, so after sorting, ads from ids
                            // earlier in the list come first.
                            final CachedNativeAd cachedAd = new CachedNativeAd((NativeAd)ad, currentTimeMillis, requestCount, nextUnitIndex, NativeAdCacheManager.this.getUnitId(nextUnitIndex));
                            NativeAdCacheManager.this.items.add(cachedAd);
                            Collections.sort(NativeAdCacheManager.this.items);
                            final List<AdShowListener> listeners = new ArrayList<>();
                            listeners.addAll(NativeAdCacheManager.this.listeners);
                            for (final AdShowListener adShowListener3 : listeners) {
                                if (adShowListener3 != null) {
                                    if (NativeAdCacheManager.this.onlyNotifyWhenEmpty) {
                                        if (NativeAdCacheManager.this.pendingAds.size() <= 0) {
                                            adShowListener3.onClose();
                                        }
                                    } else {
                                        adShowListener3.onClose();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                    synchronized (NativeAdCacheManager.this) {
                        ++NativeAdCacheManager.this.loadedCount;
                        // The SDK error code is kept in sequence and passed to listeners unless
                        // only-when-empty mode is on.
                        NativeAdCacheManager.this.sequence = error.getErrorCode();
                        NativeAdCacheManager.this.pendingAds.remove(ad);
                        ((NativeAd)ad).destroy();
                        final List<AdShowListener> listeners = new ArrayList<>();
                        listeners.addAll(NativeAdCacheManager.this.listeners);
                        if (NativeAdCacheManager.this.onlyNotifyWhenEmpty) {
                            // Same rule as for a filtered ad: onClose only once nothing is pending
                            // and an ad is cached.
                            if (NativeAdCacheManager.this.pendingAds.size() <= 0 && NativeAdCacheManager.this.items.size() > 0) {
                                for (final AdShowListener adShowListener : listeners) {
                                    if (adShowListener != null && NativeAdCacheManager.this.pendingAds.size() <= 0) {
                                        adShowListener.onClose();
                                    }
                                }
                            }
                        } else {
                            for (final AdShowListener adShowListener2 : listeners) {
                                adShowListener2.onProgress(error.getErrorCode());
                            }
                        }
                    }
                }
            });
            try {
                // Added before loadAd, so the load callback finds the ad in pendingAds however
                // soon it arrives.
                this.pendingAds.add(nativeAd);
                nativeAd.loadAd();
            } catch (Throwable t) {
                // If loadAd throws, this ad is removed and destroyed and the rest of this fill is
                // abandoned.
                this.sequence = -2147483644;
                this.pendingAds.remove(nativeAd);
                nativeAd.destroy();
                return;
            }
        }
    }

    /**
     * Returns the first cached item whose hasExpired is false, removing it. Items before it whose
     * hasExpired is true are discarded.
     */
    public final synchronized CachedNativeAd takeAd() {
        // Marking a refill need lets the next init call top the cache up after this take.
        this.needsRefill = true;
        CachedNativeAd tmp = null;
        boolean flag = false;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            tmp = (CachedNativeAd)it.next();
            if (!tmp.hasExpired()) {
                it.remove();
                break;
            }
            flag = true;
            it.remove();
            // Expired ads are destroyed through load, which destroys the wrapped native ad at most
            // once.
            tmp.load();
            tmp = null;
        }
        if (flag && tmp == null) {
            // Uses the same fixed value as the interstitial manager when only expired items were
            // found.
            sequence = 0x70000002;
        }
        if (tmp != null) {
            if (keepHistory) {
                history.add(tmp);
                // Sorting and then reversing leaves the history ordered from highest priority
                // value to lowest.
                Collections.sort(history);
                Collections.reverse(history);
            }
        } else {
            // When nothing usable was cached, one replacement request starts at once, since
            // fillCache with false aims for a single pending or cached ad.
            fillCache(false);
        }
        return tmp;
    }

    public final String getUnitId(int i) {
        String s = "";
        try {
            // An out-of-range index or a null array is caught and yields the empty string.
            s = unitIds[i];
        } catch (Exception e) {
        }
        return s;
    }
}
