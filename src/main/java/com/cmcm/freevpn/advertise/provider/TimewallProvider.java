/*
 * Fetches NativeAdHolder items through an AdmobNativeLoader and reports them to the inherited
 * listeners with result code 6. A slot (adType) maps to a single unit id, and requestAndShow,
 * showAd and loadAd route into requestAd. requestAd allows one load at a time through the loading
 * flag under lock, polls the loader once, and otherwise waits on loadListener. Results go out
 * through onAdReady or notifyError to at most one listener, primaryCallback first, which is then
 * dropped. Unclaimed ads stay in cachedAds and are matched by unit id.
 */
package com.cmcm.freevpn.advertise.provider;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.AdmobNativeLoader;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.advertise.strategy.AdmobNativeStrategy;
import com.cmcm.freevpn.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TimewallProvider extends BaseAdProvider {

    /**
     * Created by the first requestAd that passes the network and loading checks, then reused.
     */
    AdmobNativeLoader loader;

    /**
     * onProgress forwards its value as an error code; onClose polls one ad from the loader and
     * reports 2001 if none is there.
     */
    private final AdShowListener loadListener = new AdShowListener() {
        @Override
        public final void onProgress(int i) {
            TimewallProvider.this.notifyError(i);
        }

        @Override
        public final void onClose() {
            NativeAdHolder pollAd = TimewallProvider.this.loader.pollAd();
            if (pollAd != null) {
                TimewallProvider.this.onAdReady(pollAd);
            } else {
                TimewallProvider.this.notifyError(2001);
            }
        }
    };

    TimewallProvider() {
    }

    /**
     * Slots 5, 7 and 8 each have a placement, and 4 and every other value fall back to
     * UNITID_TIMEWALL_AD. Example: adType 9 enters the 4 != adType branch, matches none of 5, 7 or
     * 8, and returns the timewall unit.
     */
    private static String getUnitId(int adType) {
        if (4 != adType) {
            if (5 == adType) {
                return AdmobNativeLoader.resolveUnitId("UNITID_DISCONNECT_AD");
            }
            if (7 == adType) {
                return AdmobNativeLoader.resolveUnitId("UNITID_OPEN_APP_AD");
            }
            if (8 == adType) {
                return AdmobNativeLoader.resolveUnitId("UNITID_AUTO_CONNECT_AD");
            }
        }
        return AdmobNativeLoader.resolveUnitId("UNITID_TIMEWALL_AD");
    }

    @Override
    public final void init() {
        this.contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
    }

    @Override
    public final void removeExpiredAds() {
        ArrayList<BaseAdItem> arrayList;
        // Works on a copy so removals do not disturb the loop; every item is cast to
        // NativeAdHolder, which holds because onAdReady adds only that type, and load() is called
        // on each removed holder.
        synchronized (this.cachedAds) {
            if (this.cachedAds != null) {
                arrayList = new ArrayList<>(this.cachedAds);
                for (BaseAdItem baseAdItem : arrayList) {
                    NativeAdHolder nativeAdHolder = (NativeAdHolder) baseAdItem;
                    Context context = nativeAdHolder.getContext();
                    // Ads bound to a finishing activity are dropped as well.
                    if (!baseAdItem.hasExpired() && !isActivityFinishing(context)) {
                        continue;
                    }
                    this.cachedAds.remove(baseAdItem);
                    nativeAdHolder.load();
                }
            }
        }
    }

    @Override
    public final boolean hasAd(int adType) {
        // Holds the cachedAds monitor across both pruning and the search; the nested lock inside
        // removeExpiredAds is allowed because monitors are reentrant.
        synchronized (this.cachedAds) {
            removeExpiredAds();
            for (int index = 0; index < this.cachedAds.size(); index++) {
                BaseAdItem baseAdItem = this.cachedAds.get(index);
                if ((baseAdItem instanceof NativeAdHolder) && getUnitId(adType).equals(((NativeAdHolder) baseAdItem).unitId)) {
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
        // A cached ad yields a null readiness result for one listener, which stays registered, and
        // the ad stays cached.
        if (hasAd(adType)) {
            synchronized (this.lock) {
                this.loading = false;
            }
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 6, null);
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 6, null);
            }
        } else {
            // Marks the request so that onAdReady caches the fetched ad and only announces it.
            this.pendingShow = true;
            this.adType = adType;
            requestAd(getUnitId(adType));
        }
    }

    /**
     * Hands a cached ad for the slot to the listener, or starts loading one.
     */
    @Override
    public final void showAd(int adType) {
        // Clearing pendingShow makes a load started here deliver the ad itself.
        this.pendingShow = false;
        removeExpiredAds();
        // No listener, an empty cache or no unit id match all lead to loadAd; without a listener,
        // onAdReady then caches the fetched ad.
        if ((this.primaryCallback != null || this.secondaryCallback != null) && this.cachedAds.size() > 0) {
            AdmobNativeStrategy admobNativeStrategy = null;
            synchronized (this.cachedAds) {
                // Finds the first NativeAdHolder whose unitId equals the slot's unit id, leaving
                // -1 when there is none.
                int index = 0;
                while (true) {
                    if (index >= this.cachedAds.size()) {
                        index = -1;
                        break;
                    } else if ((this.cachedAds.get(index) instanceof NativeAdHolder) && getUnitId(adType).equals(((NativeAdHolder) this.cachedAds.get(index)).unitId)) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (-1 != index) {
                    admobNativeStrategy = new AdmobNativeStrategy(this.cachedAds.remove(index), adType);
                }
            }
            if (admobNativeStrategy != null) {
                if (this.primaryCallback != null) {
                    this.primaryCallback.onResult((byte) 6, admobNativeStrategy);
                    this.primaryCallback = null;
                } else if (this.secondaryCallback != null) {
                    this.secondaryCallback.onResult((byte) 6, admobNativeStrategy);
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
        // An ad already cached for the slot only clears loading; no listener is called.
        if (hasAd(adType)) {
            synchronized (this.lock) {
                this.loading = false;
            }
            return;
        }
        this.adType = adType;
        requestAd(getUnitId(adType));
    }

    /**
     * With pendingShow set, the ad is cached and a null result is sent; with a listener waiting,
     * the ad goes out as an AdmobNativeStrategy; with nobody waiting, it is cached unless the slot
     * already has one.
     */
    private void onAdReady(NativeAdHolder nativeAdHolder) {
        synchronized (this.lock) {
            this.loading = false;
        }
        if (this.pendingShow) {
            this.pendingShow = false;
            synchronized (this.cachedAds) {
                this.cachedAds.add(nativeAdHolder);
            }
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 6, null);
                this.primaryCallback = null;
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 6, null);
                this.secondaryCallback = null;
            }
        } else if (this.primaryCallback != null || this.secondaryCallback != null) {
            // Uses adType from the last request, not the slot the ad was fetched for if they
            // differ.
            AdmobNativeStrategy admobNativeStrategy = new AdmobNativeStrategy(nativeAdHolder, this.adType);
            if (this.primaryCallback != null) {
                this.primaryCallback.onResult((byte) 6, admobNativeStrategy);
                this.primaryCallback = null;
            } else if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult((byte) 6, admobNativeStrategy);
                this.secondaryCallback = null;
            }
        } else if (!hasAd(this.adType)) {
            synchronized (this.cachedAds) {
                this.cachedAds.add(nativeAdHolder);
            }
        }
    }

    private boolean requestAd(String unitId) {
        // Only the network is checked before loading, with no install check; no network gives
        // error 1000.
        if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            notifyError(1000);
            return false;
        }
        synchronized (this.lock) {
            // A load in progress makes this call return false with no callback, and the earlier
            // load reports to whichever listener is set when it ends.
            if (this.loading) {
                return false;
            }
            this.loading = true;
            if (this.loader == null) {
                this.loader = new AdmobNativeLoader();
            }
        }
        this.loader.load(this.contextRef.get(), unitId);
        // Polls right after load: this error code ends the request even if an ad was polled, a
        // ready ad is delivered at once, and otherwise loadListener waits.
        NativeAdHolder pollAd = this.loader.pollAd();
        int errorCode = this.loader.getErrorCode();
        if (errorCode == -2147483647) {
            notifyError(errorCode);
        } else if (pollAd != null) {
            onAdReady(pollAd);
        } else {
            this.loader.addListener(this.loadListener);
        }
        return true;
    }

    /**
     * Clears loading first, so a request made from inside onError is not refused as already
     * loading.
     */
    private void notifyError(int errorCode) {
        synchronized (this.lock) {
            this.loading = false;
        }
        if (this.primaryCallback != null) {
            this.primaryCallback.onError((byte) 6, errorCode);
            this.primaryCallback = null;
        } else if (this.secondaryCallback != null) {
            this.secondaryCallback.onError((byte) 6, errorCode);
            this.secondaryCallback = null;
        }
    }
}
