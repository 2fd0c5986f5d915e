/*
 * Declares the operations an ad provider offers for each integer placement: checking, requesting,
 * showing and pruning cached ads, and registering an AdResultListener. A listener receives either
 * an AdController with a byte ad type on success, or that type with an integer error code.
 */
package com.cmcm.freevpn.advertise.provider;

import com.cmcm.freevpn.advertise.api.AdController;

public interface AdProviderCallback {
    /**
     * 初始化
     */
    void init();

    /**
     * 设置监听器
     */
    void setListener(AdResultListener baseAdResultListener);

    boolean hasAd(int placement);


    /**
     * 内部调用。
     */
    void removeExpiredAds();

    void addListener(AdResultListener baseAdResultListener);

    void showAd(int placement);

    void requestAndShow(int placement);

    /**
     * 加载广告
     */
    void requestAd(int adPlacement);

    /**
     * 广告结果回调监听
     */
    interface AdResultListener {
        /**
         * 广告成功时会调用
         */
        void onResult(byte adType, AdController adController);

        /**
         * 广告错误时会调用
         *
         * @param errorCode    错误码
         */
        void onError(byte adType, int errorCode);
    }
}
