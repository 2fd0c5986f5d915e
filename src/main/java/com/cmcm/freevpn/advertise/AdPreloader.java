/*
 * Static helpers that start ad preloads through VpnAdLoader and report ad statistics with the ad
 * type as the first AdStatEvent argument. Both load methods call AdPriorityConfig.isAdTypeDisabled
 * without using the result, set the context and call loadAd.
 */
package com.cmcm.freevpn.advertise;

import android.content.Context;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.analytics.AdStatEvent;

/**
 * 广告预加载.
 */
public final class AdPreloader {

    /**
     * 预加载广告，加载的结果在 listener 中返回
     *
     * @param adType     广告形式
     * @param eventListener 监听广告结果
     */
    public static void preloadAd(Context context, int adType, AdEventListener eventListener) {
        AdPriorityConfig.isAdTypeDisabled(adType);
        VpnAdLoader adLoader = new VpnAdLoader(adType, eventListener);
        adLoader.context = context;
        // Passes false to loadAd; the silent variant below passes true.
        adLoader.loadAd(false);
    }

    /**
     * 预加载广告，加载的结果不通过回调返回.
     *
     * @param adType 广告形式
     */
    public static void preloadAdSilently(Context context, final int adType) {
        AdPriorityConfig.isAdTypeDisabled(adType);
        // An empty listener, so nothing reaches the caller.
        VpnAdLoader adLoader = new VpnAdLoader(adType, new AdEventListener() {
            @Override
            public void onErrorDetail(byte adType, int error, String message) {

            }

            @Override
            public void onAdReady(byte adType, AdController adController) {

            }
        });
        adLoader.context = context;
        adLoader.loadAd(true);
    }

    public static void reportAdEvent(byte adType, byte event) {
        // Ad type goes first and event third, with category 1.
        new AdStatEvent(adType, (byte) 1, event, "").report();
    }

    public static void reportAdError(byte adType, byte event, int error, String msg) {
        // 错误码 5 不上报
        if (error == 5 || error == 5) {
            return;
        }
        int errorType = 2;
        // For example, error 1000 reports type 1 with msg as detail, while error 7 reports type 2
        // with detail "7"; the bid price is 0.
        if (error == 1000) {
            errorType = 1;
        }
        String detail = (2 == errorType) ? String.valueOf(error) : msg;
        new AdStatEvent(adType, (byte) 2, event, (byte) errorType, detail, 0).report();
    }

    public static void reportAdStatus(byte adType) {
        new AdStatEvent(adType, (byte) 4, (byte) 0, (byte) 0, "", 0).report();
    }
}
