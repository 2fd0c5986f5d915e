/*
 * Wraps an InterstitialAdHolder as AdController type 1. isReady requires the holder's Google
 * interstitial to exist and be loaded, and isFresh requires that the holder has not expired. show
 * displays the ad and swallows any exception. onShown then records the show time in preferences
 * for ad types 2, 3 and 9. load destroys the holder instead of fetching an ad.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.InterstitialAdHolder;
import com.cmcm.freevpn.pref.PrefManager;

public class AdmobInterstitialStrategy extends BaseAdStrategy {
    private static final String TAG = AdmobInterstitialStrategy.class.getSimpleName();
    public AdmobInterstitialStrategy(BaseAdItem adItem, int adType) {
        this.adInfo = adItem;
        this.adType = adType;
    }

    @Override
    public final void registerView(View v, final Runnable callback) {
        ((InterstitialAdHolder) this.adInfo).bindView(v, new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public final void load() {
        ((InterstitialAdHolder) this.adInfo).onDestroy();
    }

    @Override
    public final void onShown() {
        // Remember when the AdMob interstitial was last shown for these ad types.
        if (this.adInfo != null && (this.adType == 2 || this.adType == 3 || this.adType == 9)) {
            // The value is SystemClock milliseconds since boot, so it only compares with readings
            // from the same boot; for example, adType 9 writes it and adType 1 does not.
            PrefManager.getInstance().putLong("POST_TASK_ADMOB_SHOW_TIME_NEW", SystemClock.elapsedRealtime());
        }
    }

    @Override
    public final boolean isFresh() {
        return !((InterstitialAdHolder) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        boolean ready = false;
        // Ready only for an InterstitialAdHolder with a non-null ad that is loaded;
        // every other case gives false.
        if (!(this.adInfo == null || !(this.adInfo instanceof InterstitialAdHolder))) {
            InterstitialAdHolder cachedInterstitialAd = (InterstitialAdHolder) this.adInfo;
            if (cachedInterstitialAd.interstitialAd != null) {
                if (cachedInterstitialAd.interstitialAd.isLoaded()) {
                    ready = true;
                }
            }
        }
        return ready;
    }

    @Override
    public final byte getType() {
        // 1 marks the primary interstitial; the backup variant reports 3.
        return 1;
    }

    @Override
    public final void show(Context context) {
        if (this.adInfo != null) {
            if (this.adInfo instanceof InterstitialAdHolder) {
                com.google.android.gms.ads.InterstitialAd adModel = ((InterstitialAdHolder) this.adInfo).interstitialAd;
                if (adModel != null) {
                    try {
                        adModel.show();
                    } catch (Exception e) {
                        // A failure to show the ad is ignored.
                    }
                }
            }
            // Runs after the attempt whether or not show() threw.
            onShown();
        }
    }
}
