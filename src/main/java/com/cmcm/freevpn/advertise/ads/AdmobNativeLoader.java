/*
 * Loads AdMob native ads one at a time into the inherited items pool, resolves product slot keys
 * to AdMob unit ids, and tells listeners about each result. A caller first turns a slot key into a
 * unit id with resolveUnitId, then calls load, and later takes a ready ad with pollAd. load stores
 * the context and id and calls loadAds. loadAds checks WebView, builds one NativeAdHolder and
 * sends an AdLoader request. Its callbacks bind the ad into the holder, pool it and call
 * notifyListeners, or call notifyError. pollAd returns null until load has been called once,
 * because it needs a stored context.
 */
package com.cmcm.freevpn.advertise.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cmcm.freevpn.advertise.AdComponentBase;
import com.cmcm.freevpn.advertise.SplashBlockFilter;
import com.cmcm.freevpn.advertise.api.AdShowListener;
import com.cmcm.freevpn.util.PackageInfoCache;
import com.cmsecurity.essential.config.RemoteConfig;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMob原生广告加载器.
 */
public final class AdmobNativeLoader extends AdComponentBase<NativeAdHolder> {

    /**
     * 广告位<->id的缓存.
     */
    private static final android.support.v4.util.ArrayMap<String, String> unitIdCache
            = new android.support.v4.util.ArrayMap<String, String>();
    /**
     * The WebView lookup result is shared by every instance. The checked flag is set only after a
     * lookup that returns normally, so a NameNotFoundException leaves it unset and the next call
     * looks the package up again.
     */
    private static boolean webViewChecked = false;
    private static boolean webViewAvailable = false;
    /** 上下文引用. */
    private WeakReference<Context> contextRef;
    /** 加载中标志. */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /** 广告id. */
    private String unitId = "";
    /** 广告位请求类型. */
    private int requestMode = 2;

    /**
     * 根据产品广告id返回谷歌广告id.
     *
     * @param unitId 产品性质的广告id
     * @return 谷歌广告id
     */
    public static String resolveUnitId(String unitId) {
        // On a cache hit the stored id is returned without any lookup. On a miss the key goes
        // through the chain below and the result is stored, so each later call for that key
        // returns this first answer even if AdUnits would now give another. A key that matches no
        // branch gets the timewall native id.
        String unitId2 = "";


        // 如果unitid缓存存在
        if ((unitIdCache.size() > 0) && unitIdCache.containsKey(unitId)) {
            unitId2 = unitIdCache.get(unitId);
        } else {
            // 默认策略1，使用时间墙原生广告
            unitId2 = AdUnits.getTimewallNativeAdId();

            if ("UNITID_TIMEWALL_AD".equals(unitId)) {
                // 如果是普通时间墙广告则使用普通时间墙原生广告
                unitId2 = AdUnits.getTimewallNativeAdId();
            } else if ("UNITID_TIMEWALL_AD_HIGH".equals(unitId)) {
                // 如果是高价时间墙广告则使用高价时间墙原生广告
                unitId2 = AdUnits.getTimewallNativeHighAdId();
            } else if ("UNITID_DISCONNECT_AD".equals(unitId)) {
                // 普通断开连接原生广告
                unitId2 = AdUnits.getDisconnectNativeAdId();
            } else if ("UNITID_TDISCONNECT_AD_HIGH".equals(unitId)) {
                // 高价断开连接原生广告
                unitId2 = AdUnits.getDisconnectNativeHighAdId();
            } else if ("UNITID_OPEN_APP_AD".equals(unitId)) {
                // 普通开屏原生广告
                unitId2 = AdUnits.getSplashNativeAdId();
            } else if ("UNITID_OPEN_APP_AD_HIGH".equals(unitId)) {
                // 高价开屏原生广告
                unitId2 = AdUnits.getSplashNativeHighAdId();
            } else if ("UNITID_AUTO_CONNECT_AD".equals(unitId)) {
                // 普通自动连接广告
                unitId2 = AdUnits.getAutoconnectAdId();
            } else if ("UNITID_AUTO_CONNECT_AD_HIGH".equals(unitId)) {
                // 高价自动连接广告
                unitId2 = AdUnits.getAutoconnectHighAdId();
            }

            // A failure while caching is ignored, and the resolved id is still returned.
            try {
                unitIdCache.put(unitId, unitId2);
            } catch (Exception ex) {
            }
        }

        return unitId2;
    }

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

        // The context is replaced on every call, and loadAds reads it through this reference.
        contextRef = new WeakReference<Context>(c);

        // After the first load, a call keeps the pool and requestMode and only switches the id and
        // tops up the pool. The first call resets requestMode to 2, which requests both formats,
        // and empties the pool.
        if (loading.get()) {
            this.unitId = unitId;

            // 加载混排广告
            loadAds();
        } else {
            this.requestMode = 2;

            this.unitId = unitId;
            items.clear();

            // 加载混排广告
            loadAds();

            // This flag is set only after the first request is sent. Nothing in this class clears
            // it, so every later call takes the top-up branch.
            loading.set(true);
        }
    }

    /**
     * 判断是否WebView可用.
     *
     * @return 是否可用
     */
    private static boolean isWebViewAvailable() {
        // Below Lollipop the method returns true without any package lookup.
        boolean availble = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (webViewChecked) {
                return webViewAvailable;
            }

            try {

                // WebView counts as available exactly when PackageInfoCache returns package info
                // for this package name.
                final String packageName = "com.google.android.webview";
                PackageInfo info = null;
                PackageInfoCache packcacle = PackageInfoCache.getInstance();
                info = packcacle.getPackageInfo2(packageName);

                webViewChecked = true;
                availble = (info != null);
                webViewAvailable = availble;
            } catch (PackageManager.NameNotFoundException e) {
                availble = false;
            }

        }
        return availble;
    }

    /**
     * 加载广告.
     */
    private synchronized void loadAds() {
        // 如果WebView不可用则退出
        if (!isWebViewAvailable()) {
            // Without WebView no request is made, and listeners get only onProgress(7001).
            notifyError(7001);
            return;
        }

        // 请求数量
        int needCount = 1 - items.size();

        // needCount is 1 minus the pool size. With 0 ads pooled it is 1 and one request goes out.
        // With 1 ad or more it is 0 or less, and nothing is requested.
        if (needCount > 0) {
            // 原生广告选项
            com.google.android.gms.ads.formats.NativeAdOptions.Builder builder =
                    new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            builder.setImageOrientation(2);
            // The SDK returns image URIs instead of downloading the images. NativeAdHolder reads
            // those URIs and gives them to Glide.
            builder.setReturnUrlsForImageAssets(true);
            com.google.android.gms.ads.formats.NativeAdOptions request = builder.build();

            // An Exception while building or sending the request is reported as 1001. An Error is
            // swallowed, and in that case listeners get no callback.
            try {
                try {
                    // There is one holder per request. Both format callbacks and the AdListener
                    // below share it, so a click or close on this request reaches this holder.
                    final NativeAdHolder adHolder =
                            new NativeAdHolder(contextRef.get(), this.unitId);

                    // 开屏广告下判断是否可以展示
                    final boolean checkResult =
                            (unitId.equals(AdUnits.getSplashNativeAdId())
                                    || unitId.equals(
                                    AdUnits.getSplashNativeHighAdId()));

                    // Both callbacks share one holder. For splash ids, the body and call-to-action
                    // text is joined and lowercased, then checked by SplashBlockFilter. A rejected ad
                    // reports 2010 and is never pooled.
                    NativeContentAd.OnContentAdLoadedListener admobInter =
                            new NativeContentAd.OnContentAdLoadedListener() {
                                @Override
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    String check2 = ad.getBody().toString()
                                            + ad.getCallToAction().toString();

                                    if (checkResult
                                            && !SplashBlockFilter.getInstance()
                                            .isAllowed(check2.toLowerCase())) {
                                        notifyError(2010);
                                        return;
                                    }

                                    // bindAd copies the text and URLs and starts the expiry clock.
                                    // The holder is then pooled before listeners are told, so a
                                    // listener that calls pollAd finds it.
                                    adHolder.bindAd(ad);
                                    items.add(adHolder);

                                    notifyListeners();
                                }
                            };
                    NativeAppInstallAd.OnAppInstallAdLoadedListener admobUnified =
                            new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    String check2 = ad.getBody().toString()
                                            + ad.getCallToAction().toString();

                                    if (checkResult
                                            && !SplashBlockFilter.getInstance()
                                            .isAllowed(check2.toLowerCase())) {
                                        notifyError(2010);
                                        return;
                                    }
                                    adHolder.bindAd(ad);
                                    items.add(adHolder);

                                    notifyListeners();
                                }
                            };

                    Context c = contextRef.get();
                    AdLoader.Builder builder2 = new AdLoader.Builder(c,
                            this.unitId);
                    // requestMode 2 requests both formats, 1 only content ads, and 0 only
                    // app-install ads. load always sets 2 on its first call.
                    if ((requestMode == 2) || (requestMode == 1)) {
                        builder2.forContentAd(admobInter);
                    }
                    if ((requestMode == 2) || (requestMode == 0)) {
                        builder2.forAppInstallAd(admobUnified);
                    }

                    builder2.withAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // The SDK error code is dropped, so every load failure reaches
                            // listeners as 1001.
                            notifyError(1001);
                        }

                        @Override
                        public void onAdClosed() {
                            // On close, release calls adInfo.onDisplayed if adInfo is set.
                            adHolder.release();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // The holder is marked destroyed, and then the click handler saved by
                            // bindView runs, if one was given.
                            adHolder.destroyed.set(true);

                            if (adHolder.clickHandler != null) {
                                adHolder.clickHandler.run();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                    }).withNativeAdOptions(request);

                    AdLoader adLoader = builder2.build();

                    if (!RemoteConfig.getBoolean(
                            "advertisement",
                            "enable_admob_custom_tag", false)) {
                        adLoader.loadAd(
                                AdUnits.buildAdRequest(false));
                    } else {
                        adLoader.loadAd(
                                AdUnits.buildAdRequest(false));
                    }

                } catch (Exception ex) {
                    notifyError(1001);
                }
            } catch (Error err) {
            }
        }
    }

    /**
     * 通知监听者已加载到广告.
     */
    private synchronized void notifyListeners() {
        // The listeners are copied first, so a listener that changes the listener collection
        // during its callback does not break the iteration.
        List<AdShowListener> list = new ArrayList<AdShowListener>();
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
     * 取出第一个未过期的广告，并移除遇到的过期广告.
     *
     * @return 广告处理器
     */
    public synchronized NativeAdHolder pollAd() {
        NativeAdHolder adHolder = null;
        if (contextRef == null) {
            return adHolder;
        }

        boolean expired = false;
        Iterator<NativeAdHolder> iter = items.iterator();
        // Each ad visited is removed from the pool. For example, with [expired, fresh] the expired
        // ad is dropped and the fresh one is removed and returned. Null entries are passed over
        // and left in the pool.
        while (iter.hasNext()) {
            adHolder = iter.next();
            if ((adHolder != null)
                    && (!adHolder.hasExpired())) {
                iter.remove();
                break;
            }

            if ((adHolder != null) && adHolder.hasExpired()) {
                expired = true;
                iter.remove();
            }
            adHolder = null;
        }

        // sequence changes only when at least one expired ad was dropped and no usable ad was
        // found.
        if (expired && (adHolder == null)) {
            sequence = 0x70000002;
        }

        return adHolder;
    }
}
