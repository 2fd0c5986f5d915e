/*
 * SingleObserver that passes a successful result, cast to AdController, to one consumer and any
 * error to another, swallowing exceptions either consumer throws. On subscription it stores the
 * Disposable in the AdCardManager so cancelLoad can stop the pending load.
 */
package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdController;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * 开屏广告的监听器.
 */

public final class SplashAdObserver implements SingleObserver {
    final io.reactivex.functions.Consumer onSuccess;
    final io.reactivex.functions.Consumer onError;
    final AdCardManager cardManager;

    public SplashAdObserver(AdCardManager cardManager, io.reactivex.functions.Consumer onSuccess, io.reactivex.functions.Consumer onError) {
        this.cardManager = cardManager;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onSuccess(Object result) {
        // The Single is raw-typed here, so the result is cast; a non-AdController value would
        // throw ClassCastException outside the try.
        AdController adController = (AdController) result;
        try {
            onSuccess.accept(adController);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onError(Throwable t) {
        try {
            // Receives timeout and load errors alike, already moved to the main thread by
            // loadSplashAd.
            onError.accept(t);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // RxJava calls this before any result, so cancelLoad can work from the moment of
        // subscription. Each new splash load overwrites the previous Disposable.
        cardManager.disposable = d;
    }
}
