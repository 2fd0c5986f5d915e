/*
 * Loads one AdMob interstitial ad at a time into the inherited items pool, picks the AdMob unit id
 * for each product slot key, and reports results to listeners. A caller resolves the key with
 * resolveUnitId, calls load, and later takes an ad with pollAd. invalidate marks the state stale
 * so that the next load switches to a new id. loadAds builds an InterstitialAdHolder whose
 * listener pools the ad when it loads, maps failures to the error codes listeners receive, and
 * releases the holder when the ad opens. pollAd returns null until load has stored a context.
 */
package com.cmcm.freevpn.advertise.ads;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdComponentBase;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.location.LocationManager;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMob插屏广告加载器.
 */
public final class InterstitialAdLoader extends AdComponentBase<InterstitialAdHolder> {

    private static LocationManager locationHelper = new LocationManager();
    /** 上下文弱引用. */
    private WeakReference<Context> contextRef;
    /** 是否已开始加载. */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /** 广告id. */
    private String unitId = "";

    /**
     * 加载广告.
     *
     * @param c      上下文
     * @param unitId 广告id
     */
    public synchronized void load(Context c, String unitId) {
        // With a null argument nothing is loaded and no listener is called.
        if ((c == null) || (unitId == null)) {
            return;
        }

        contextRef = new WeakReference<Context>(c);

        // Once loading is set, the unitId argument is ignored and the pool is topped up with the
        // stored id. Only invalidate clears the flag, which lets a new id take effect.
        if (loading.get()) {
            // 加载混排广告
            loadAds();
        } else {
            this.unitId = unitId;
            items.clear();

            // 加载混排广告
            loadAds();
            // The flag is set only after the first request has been sent.
            loading.set(true);
        }
    }

    /**
     * 广告id变化时使加载状态失效.
     *
     * @param adkey 广告id
     */
    public synchronized void invalidate(String adkey) {
        // 如果广告加载对象变了，做一次标注起到invalidate的作用
        if ((adkey != null) && !adkey.equals(this.unitId)) {
            // Example: with stored id A, invalidate(B) clears the flag, so the next load(c, B)
            // empties the pool and requests B. invalidate(A) or invalidate(null) leaves the state
            // as it is.
            loading.set(false);
        }
    }

    /**
     * 根据产品广告id返回谷歌广告id.
     *
     * @param unitId 产品性质的广告id
     * @return 谷歌广告id
     */
    public static String resolveUnitId(String unitId) {
        String unitId2;


        // A null or empty key, and any key that matches no branch, gets the check-in interstitial
        // id.
        if (TextUtils.isEmpty(unitId)) {
            unitId2 = AdUnits.getInterstitialCheckinAdId();
        } else {
            unitId2 = AdUnits.getInterstitialCheckinAdId();
            if ("UNITID_INTERSTITIAL_DAILY_CHECKIN".equals(unitId)) {
                // 普通签到插屏广告
                unitId2 = AdUnits.getInterstitialCheckinAdId();
            } else if ("UNITID_INTERSTITIAL_DAILY_CHECKIN_HIGH".equals(unitId)) {
                // 高价签到插屏广告
                unitId2 = AdUnits.getInterstitialCheckinHighAdId();
            } else if ("UNITID_INTERSTITIAL_TASK_HIGH".equals(unitId)) {
                // 高价任务插屏广告
                unitId2 = AdUnits.getInterstitialTaskHighAdId();
            } else if ("UNITID_INTERSTITIAL_TASK".equals(unitId)) {
                // 普通任务插屏广告
                unitId2 = AdUnits.getInterstitialTaskAdId();
            } else if ("UNITID_INTERSTITIAL_DISCONNECT_HIGH"
                    .equals(unitId)) {
                // 高价断开连接插屏广告
                unitId2 = AdUnits.getInterstitialDisconnectHighAdId();
            } else if ("UNITID_INTERSTITIAL_DISCONNECT".equals(unitId)) {
                // 普通断开连接插屏广告
                unitId2 = AdUnits.getInterstitialDisconnectAdId();
            } else if ("UNITID_INTERSTITIAL_CONNECT".equals(unitId)) {
                // 普通连接插屏广告
                unitId2 = AdUnits.getInterstitialConnectAdId();
            }  else if ("UNITID_INTERSTITIAL_CONNECT_HIGH".equals(unitId)) {
                // 混放广告
                if (DeviceInfo2.getAndroidIdLastDigit(
                        FreeVPNApplication.getInstance()) % 2 == 0) {
                    // The high connect slot is split by the last digit of the Android id. An even
                    // digit always gets the plain high id. An odd digit gets the geo id only when
                    // a location is cached. For example, digit 3 with no cached location gets the
                    // plain high id.
                    unitId2 = AdUnits.getInterstitialConnectHighAdId();
                } else {
                    if (LocationManager.Companion.getCachedLocation() != null) {
                        // loadAds compares the stored id with this geo id to decide whether the
                        // request should carry location.
                        unitId2 = AdUnits.getInterstitialConnectHighGeoAdId();
                    } else {
                        unitId2 = AdUnits.getInterstitialConnectHighAdId();
                    }
                }
            } else if ("UNITID_INTERSTITIAL_CONNECTED_INTER_AD".equals(unitId)) {
                // 连接后插屏广告
                unitId2 = AdUnits.getInterstitialInterConnectedAdId();
            }
        }

        return unitId2;
    }

    /**
     * 通知监听者已加载到广告.
     */
    private synchronized void notifyListeners() {
        // Listeners are copied before iterating, so one that changes the listener collection
        // during its callback does not break the loop.
        List<AdShowListener> list = new ArrayList<AdShowListener>();
        // 通知外部我们加载了一个广告
        list.addAll(listeners);
        for (AdShowListener listener : list) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * 通知监听者加载失败.
     *
     * @param error 错误码
     */
    private synchronized void notifyError(int error) {
        // An exception from one listener stops the rest from being called and is swallowed.
        try {
            List<AdShowListener> list = new ArrayList<AdShowListener>();
            list.addAll(listeners);
            for (AdShowListener listener : list) {
                if (listener != null) {
                    listener.onProgress(error);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 加载广告.
     */
    private synchronized void loadAds() {
        // 请求数量
        int needCount = 1 - items.size();

        // needCount is 1 minus the pool size, so a request is sent only while the pool is empty.
        if (needCount > 0) {
            // 请求广告
            try {
                try {
                    // The holder creates its InterstitialAd in the constructor. The listener below
                    // closes over the holder, so each callback acts on this request only.
                    final InterstitialAdHolder adHolder =
                            new InterstitialAdHolder(contextRef.get(),
                                    unitId);

                    if (adHolder.interstitialAd != null) {
                        adHolder.interstitialAd
                                .setAdListener(
                                        new com.google.android.gms.ads.AdListener() {
                                            @Override
                                            public void onAdFailedToLoad(
                                                    int errorCode) {
                                                // SDK codes 0, 1, 2 and 3 become 2001, 2000, 1000
                                                // and 1001. Any other code stays 1001. For example,
                                                // errorCode 2 reaches listeners as 1000.
                                                int realErr = 1001;
                                                switch (errorCode) {
                                                    case 0:
                                                        realErr = 2001;
                                                        break;
                                                    case 1:
                                                        realErr = 2000;
                                                        break;
                                                    case 2:
                                                        realErr = 1000;
                                                        break;
                                                    case 3:
                                                        realErr = 1001;
                                                        break;
                                                    default:
                                                        break;
                                                }

                                                notifyError(realErr);
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                // On close, the click handler saved by bindView
                                                // runs, if one was given.
                                                if (adHolder.clickHandler != null) {
                                                    adHolder.clickHandler.run();
                                                }
                                            }

                                            @Override
                                            public void onAdLeftApplication() {
                                            }

                                            @Override
                                            public void onAdLoaded() {
                                                // The ad is pooled only after it has loaded, so
                                                // pollAd never returns a holder that is still
                                                // waiting. Stamping loadTime starts its one-hour
                                                // expiry.
                                                adHolder.loadTime =
                                                        System
                                                                .currentTimeMillis();
                                                items.add(adHolder);
                                                notifyListeners();
                                            }

                                            @Override
                                            public void onAdOpened() {
                                                // Once the ad opens, release notifies adInfo and
                                                // drops the SDK ad and its context.
                                                adHolder.release();
                                            }
                                        });

                        AdRequest request2;
                        // A location-bearing request is built only for the geo unit id.
                        boolean needLocation =
                                unitId.equals(
                                        AdUnits.getInterstitialConnectHighGeoAdId());
                        if (needLocation) {
                            request2 =
                                    AdUnits.buildAdRequest(true);
                        } else {
                            request2 =
                                    AdUnits.buildAdRequest(false);
                        }

                        adHolder.interstitialAd.loadAd(request2);
                    }

                } catch (Exception ex) {
                    // An Exception here is reported as 1001. An Error is swallowed, and listeners
                    // then get no callback.
                    notifyError(1001);
                }
            } catch (Error err) {
            }
        }
    }

    /**
     * 缓存池获取未过期的广告对象，并移除遇到的过期广告.
     *
     * @return 广告处理器
     */
    public synchronized InterstitialAdHolder pollAd() {
        InterstitialAdHolder adHolder = null;
        // Before the first load the stored context is null, so no ad is handed out.
        if (contextRef == null) {
            return adHolder;
        }

        boolean expired = false;
        Iterator<InterstitialAdHolder> iter = items.iterator();
        // Each ad visited is removed from the pool. Expired ones are dropped, and the first
        // unexpired one is returned. Null entries are passed over and left in the pool.
        while (iter.hasNext()) {
            adHolder = iter.next();
            if ((adHolder != null) && (!adHolder.hasExpired())) {
                iter.remove();
                break;
            }
            if ((adHolder != null) && adHolder.hasExpired()) {
                expired = true;
                iter.remove();
            }
            adHolder = null;
        }

        // sequence changes only when at least one expired ad was dropped and no usable ad
        // remained.
        if (expired && (adHolder == null)) {
            sequence = 0x70000002;
        }

        return adHolder;
    }
}
