/*
 * Receives load results for an InterstitialAdHolder, reports each result or error through AdLoader
 * with type code 12, and stores fresh, ready ads in the holder.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;

public final class InterstitialAdHolderListener implements AdEventListener {
    final InterstitialAdHolder holder;

    public InterstitialAdHolderListener(InterstitialAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdReady(byte providerId, AdController ad) {
        AdLoader.reportAdValue(providerId, (byte) 12, -1);
        if (ad != null) {
            if (ad.isFresh() && ad.isReady()) {
                synchronized (this.holder.lock) {
                    // An ad already held is passed to destroyAd before it is replaced.
                    InterstitialAdHolder.destroyAd(this.holder.ad);
                    this.holder.ad = ad;
                    Activity activity = holder.activityRef.get();
                    // If the activity is gone or finishing, the new ad is released at once.
                    // releaseAd takes the same lock again, which Java allows on the thread that
                    // already holds it.
                    if (activity == null || activity.isFinishing()) {
                        holder.releaseAd();
                    }
                }
                return;
            }
        }
        // Null, stale or unready ads end here, and destroyAd ignores null.
        InterstitialAdHolder.destroyAd(ad);
    }

    @Override
    public final void onErrorDetail(byte providerId, int errorCode, String errorDesc) {
        AdLoader.reportAdError(providerId, (byte) 12, errorCode, errorDesc);
    }
}
