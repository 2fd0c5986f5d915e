/*
 * Turns one AdPreloader preload into a Single. Subscribing reports ad status 11 and starts the
 * preload for the view's context; the listener's ready and error outcomes become the emitter's
 * success or error. The isDisposed checks drop an outcome that arrives after the subscriber is
 * gone, as when the timeout operator has already fired.
 */
package com.cmcm.freevpn.util.autoconnect;

import com.cmcm.freevpn.advertise.AdPreloader;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

final class ConnectADLoadSource implements SingleOnSubscribe<AdController> {
    ConnectADLoadSource(ConnectADView view) {
        this.view = view;
    }
    
    final ConnectADView view;

    public final void subscribe(final SingleEmitter<AdController> emitter) {
        AdPreloader.reportAdStatus((byte) 11);
        AdPreloader.preloadAd(
                view.getContext(), 8, new AdEventListener() {
                    @Override
                    public void onAdReady(byte adType, AdController ad) {
                        AdPreloader.reportAdEvent(
                                (byte) 11, adType);
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(ad);
                        }
                    }

                    @Override
                    public void onErrorDetail(byte adType, int error, String errorMsg) {
                        AdPreloader.reportAdError((byte) 11, adType, error, errorMsg);
                        if (!emitter.isDisposed()) {
                            // A plain Throwable carrying only the numeric code. It never matches
                            // the TimeoutException test in ConnectADLoadObserver, so it reaches
                            // onError.
                            emitter.onError(new Throwable("load ad error: " + error));
                        }
                    }
                });
    }
}
