/*
 * Adapts AdCardManager.loadCard into an RxJava Single source. Each subscription starts one
 * loadCard call and forwards its ready or error callback to the emitter.
 */
package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Gift Box 广告的加载源.
 */
public final class GiftBoxAdSource implements SingleOnSubscribe<AdController> {
    /**
     * The manager whose queue and activity supply the ad; a queued controller is emitted at once
     * without a new load.
     */
    final AdCardManager cardManager;
    public GiftBoxAdSource(AdCardManager cardManager) {
        this.cardManager = cardManager;
    }

    /**
     * Bridges AdCardManager.loadCard to the emitter. Every result is dropped once emitter.isDisposed()
     * returns true, so late callbacks emit nothing.
     */
    @Override
    public void subscribe(final SingleEmitter<AdController> emitter) {
        cardManager.loadCard(new AdEventListener() {
            @Override
            public void onAdReady(byte adType, AdController adController) {
                if (!emitter.isDisposed()) {
                    // The controller may come from a card already queued in the manager rather
                    // than a fresh load.
                    emitter.onSuccess(adController);
                }
            }

            @Override
            public void onErrorDetail(byte adType, int error, String message) {
                if (!emitter.isDisposed()) {
                    // Error 3 with message "x" becomes "load gift box ad failed: 3, msg: x". If
                    // the manager's activity is gone, neither callback runs and the Single never
                    // terminates by itself.
                    emitter.onError(new Throwable("load gift box ad failed: " + error + ", msg: " + message));
                }
            }
        });
    }
}
