package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

import io.reactivex.q;
import io.reactivex.s;

/**
 * Gift Box 广告的加载源.
 */
public final class GiftBoxAdSource implements s<AdController> {
    final AdCardManager cardManager;
    public GiftBoxAdSource(AdCardManager cardManager) {
        this.cardManager = cardManager;
    }

    /**
     * Bridges AdCardManager.loadCard to the emitter. Every result is dropped once emitter.b()
     * returns true, so late callbacks emit nothing.
     */
    @Override
    public void a(final q<AdController> emitter) {
        cardManager.loadCard(new AdEventListener() {
            @Override
            public void onAdReady(byte adType, AdController adController) {
                if (!emitter.b()) {
                    emitter.a(adController);
                }
            }

            @Override
            public void onErrorDetail(byte adType, int error, String message) {
                if (!emitter.b()) {
                    // The message carries the code and text, e.g. "load gift box ad failed: 3,
                    // msg: timeout".
                    emitter.a(new Throwable("load gift box ad failed: " + error + ", msg: " + message));
                }
            }
        });
    }
}
