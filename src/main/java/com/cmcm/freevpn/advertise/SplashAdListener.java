/*
 * AdEventListener that forwards a ready controller to the onSuccess consumer and an error, wrapped
 * as a Throwable, to the onError consumer. Exceptions thrown by either consumer are swallowed.
 */
package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

/**
 * 开屏广告的监听器.
 */

public final class SplashAdListener implements AdEventListener {
    /**
     * Raw Consumer types, so callers cast the value themselves, as loadSplashAd does with the
     * controller.
     */
    final io.reactivex.functions.Consumer onSuccess;
    final io.reactivex.functions.Consumer onError;
    final AdCardManager cardManager;

    public SplashAdListener(AdCardManager cardManager, io.reactivex.functions.Consumer onSuccess, io.reactivex.functions.Consumer onError) {
        this.cardManager = cardManager;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onAdReady(byte adType, AdController adController) {
        try {
            // Exceptions from the consumer are swallowed so they never propagate back into the
            // loader's ready callback.
            onSuccess.accept(adController);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onErrorDetail(byte adType, int error, String message) {
        try {
            // Error 2 with message "m" becomes "load splash ad failed: 2, msg: m".
            onError.accept(new Throwable("load splash ad failed: " + error + ", msg: " + message));
        } catch (Exception ignored) {
        }
    }
}
