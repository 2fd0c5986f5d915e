/*
 * Holds at most one interstitial AdController for an activity that is referenced weakly, with
 * every access guarded by the public lock. takeAd hands the ad out only when it is both fresh and
 * ready. releaseAd, and takeAd for an unusable ad, pass it to destroyAd, which only calls
 * recordImpression on a non-null controller.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;

import com.cmcm.freevpn.advertise.api.AdController;

import java.lang.ref.WeakReference;

public class InterstitialAdHolder {
    private static final String TAG = InterstitialAdHolder.class.getSimpleName();
    public final Object lock = new Object();
    public AdController ad = null;

    public WeakReference<Activity> activityRef;

    public InterstitialAdHolder(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final void releaseAd() {
        synchronized (lock) {
            destroyAd(ad);
            ad = null;
        }
    }

    public static void destroyAd(AdController controller) {
        if (controller != null) {
            controller.recordImpression();
        }
    }


    public final AdController takeAd() {
        AdController controller = null;
        synchronized (lock) {
            if (ad != null) {
                // hand out the held ad if usable, else drop it
                if (ad.isFresh() && ad.isReady()) {
                    controller = this.ad;
                } else {
                    destroyAd(ad);
                }
                // The slot is emptied whether the ad was handed out or dropped, so a second takeAd
                // returns null until another ad is stored.
                ad = null;
            }
        }
        return controller;
    }

}
