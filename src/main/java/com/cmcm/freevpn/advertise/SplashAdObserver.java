package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdController;

import io.reactivex.disposables.b;
import io.reactivex.r;

/**
 * 开屏广告的监听器.
 */

public final class SplashAdObserver implements r {
    final io.reactivex.b.e onSuccess;
    final io.reactivex.b.e onError;
    final AdCardManager cardManager;

    public SplashAdObserver(AdCardManager cardManager, io.reactivex.b.e onSuccess, io.reactivex.b.e onError) {
        this.cardManager = cardManager;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void a(Object result) {
        // The result must be an AdController; any other type throws ClassCastException before the
        // try.
        AdController adController = (AdController) result;
        try {
            onSuccess.a(adController);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void a(Throwable t) {
        try {
            onError.a(t);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void a(b d) {
        // Hands the subscription handle to the manager. A later subscription overwrites the
        // earlier handle.
        cardManager.disposable = d;
    }
}
