package com.cmcm.freevpn.util.autoconnect;

import com.cmcm.freevpn.advertise.AdPreloader;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

import io.reactivex.q;
import io.reactivex.s;

/**
 * Load source for the auto-connect ad. It asks the preloader with argument 8 and emits either the
 * ready ad or a load error.
 */
final class ConnectADView$1 implements s<AdController> {
    ConnectADView$1(ConnectADView view) {
        this.view = view;
    }
    
    final ConnectADView view;

    public final void a(final q<AdController> emitter) {
        AdPreloader.reportAdStatus((byte) 11);
        AdPreloader.preloadAd(
                view.getContext(), 8, new AdEventListener() {
                    @Override
                    public void onAdReady(byte adType, AdController ad) {
                        AdPreloader.reportAdEvent(
                                (byte) 11, adType);
                        if (!emitter.b()) {
                            emitter.a(ad);
                        }
                    }

                    @Override
                    public void onErrorDetail(byte adType, int error, String errorMsg) {
                        AdPreloader.reportAdError((byte) 11, adType, error, errorMsg);
                        if (!emitter.b()) {
                            // Only the numeric code goes into the message; errorMsg is reported
                            // above but not propagated.
                            emitter.a(new Throwable("load ad error: " + error));
                        }
                    }
                });
    }
}
