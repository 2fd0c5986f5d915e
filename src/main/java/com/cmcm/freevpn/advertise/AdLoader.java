/*
 * Static helpers that start ad loads through VpnAdLoader and report ad statistics as AdStatEvent
 * records. Each load method calls AdPriorityConfig.isAdTypeDisabled, ignores the result, sets the
 * loader's context and calls loadAd, with false for loadAd and true for the two show methods. The
 * report methods differ only in the category byte and which fields they fill; error code 5 is
 * never reported.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;
import android.content.Context;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.api.AdLoadListener;
import com.cmcm.freevpn.analytics.AdStatEvent;

/**
 * 广告加载.
 */

public final class AdLoader {

    // Load Ad methods

    /**
     * @param adType        广告形式
     * @param eventListener 监听广告加载结果
     */
    public static void loadAd(Context context, int adType, AdEventListener eventListener) {
        // The returned value is discarded, so the load goes ahead either way.
        AdPriorityConfig.isAdTypeDisabled(adType);
        VpnAdLoader adLoader = new VpnAdLoader(adType, eventListener, (byte) 0);
        adLoader.context = context;
        adLoader.loadAd(false);
    }

    /**
     * 加载广告，加载的结果不通过回调返回。
     *
     * @param adType 广告形式
     */
    public static void showAd(Activity activity, int adType) {
        AdPriorityConfig.isAdTypeDisabled(adType);
        // An empty listener, so results of this load are dropped.
        VpnAdLoader adLoader = new VpnAdLoader(adType, new AdEventListener() {
            @Override
            public void onErrorDetail(byte adType, int error, String message) {

            }

            @Override
            public void onAdReady(byte adType, AdController adController) {

            }
        }, (byte) 0);
        adLoader.context = activity;
        adLoader.loadAd(true);
    }

    /**
     * 加载广告，加载的结果在 listener 中返回。
     *
     * @param adType 广告形式
     */
    public static void showAdWithListener(Activity activity, int adType, AdLoadListener eventListener) {
        AdPriorityConfig.isAdTypeDisabled(adType);
        // This constructor takes an AdLoadListener, so results reach the caller.
        VpnAdLoader adLoader = new VpnAdLoader(adType, eventListener);
        adLoader.context = activity;
        adLoader.loadAd(true);
    }

    /**
     * Creates a VpnAdLoader without keeping it, then calls the static
     * VpnAdLoader.preloadProviders.
     */
    public static void clearAdCache() {
        new VpnAdLoader();
        VpnAdLoader.preloadProviders();
    }

    public static void reportAdEvent(byte adType, byte event) {
        // Event goes first and ad type third, with category 1.
        new AdStatEvent(event, (byte) 1, adType, "").report();
    }

    public static void reportAdValue(byte adType, byte event, int pvalue) {
        // Category 3 carries the numeric value pvalue.
        new AdStatEvent(event, (byte) 3, adType, (byte) 0, "", pvalue).report();
    }

    public static void reportAdError(byte adType, byte event, int error, String msg) {
        // 错误码 5 不上报
        if (error != 5) {
            // Bid price 0 is passed because no bid is known on this path.
            reportAdFailure(adType, event, error, msg, 0);
        }
    }

    public static void reportAdFailure(byte adType, byte event, int error, String msg, int bidPrice) {
        // 错误码 5 不上报
        if (error != 5) {
            // Error 1000 gives type 1 with the message as detail; any other code, such as 3, gives
            // type 2 with detail "3".
            int errorType = 2;
            if (error == 1000) {
                errorType = 1;
            }
            String detail = (2 == errorType) ? String.valueOf(error) : msg;
            new AdStatEvent(event, (byte) 2, adType, (byte) errorType, detail, bidPrice).report();
        }
    }

    public static void reportAdStatus(byte adType) {
        // Category 4 with the ad type first and the remaining fields zero or empty.
        new AdStatEvent(adType, (byte) 4, (byte) 0, (byte) 0, "", 0).report();
    }
}
