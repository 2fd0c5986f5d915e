/*
 * Adapts an InterstitialAdHolder to the AdController contract as ad type 3. isReady is true only
 * when the holder's Google interstitial exists and is loaded, and isFresh only while the holder
 * has not expired. show displays the interstitial and then runs onShown, which stamps the show
 * time in preferences. load fetches nothing; it destroys the holder.
 */
package com.cmcm.freevpn.advertise.strategy;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.InterstitialAdHolder;
import com.cmcm.freevpn.pref.PrefManager;

public final class AdmobInterstitialBackupStrategy extends BaseAdStrategy {
    public AdmobInterstitialBackupStrategy(BaseAdItem adInfo, int adType) {
        this.adInfo = adInfo;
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
            // elapsedRealtime counts milliseconds since boot, so the stamp only compares with
            // readings from the same boot; adType 9 writes it, adType 1 leaves it unchanged.
            PrefManager.getInstance().putLong("POST_TASK_ADMOB_SHOW_TIME_NEW",
                    SystemClock.elapsedRealtime());
        }
    }

    @Override
    public final boolean isFresh() {
        return !((InterstitialAdHolder) this.adInfo).hasExpired();
    }

    @Override
    public final boolean isReady() {
        boolean ready = false;
        // Ready needs a non-null InterstitialAdHolder with a non-null ad that is loaded;
        // otherwise false.
        if (this.adInfo != null) {
            if (this.adInfo instanceof InterstitialAdHolder) {
                if (this.adInfo instanceof InterstitialAdHolder) {
                    InterstitialAdHolder googleInterstitial = (InterstitialAdHolder) this.adInfo;
                    if (googleInterstitial.interstitialAd != null) {
                        if (googleInterstitial.interstitialAd.isLoaded()) {
                            ready = true;
                        }
                    }
                }
            }
        }

        return ready;
    }

    @Override
    public final byte getType() {
        // Type code 3 tells this backup interstitial apart from AdmobInterstitialStrategy, which
        // reports 1.
        return 3;
    }


    @Override
    public final void show(Context context) {
        if (this.adInfo != null) {
            // This has no type check and no try block. Another item type throws ClassCastException
            // here, and if show() throws, onShown is skipped.
            com.google.android.gms.ads.InterstitialAd adModel = ((InterstitialAdHolder) this.adInfo).interstitialAd;
            if (adModel != null) {
                adModel.show();
            }
            onShown();
        }
    }
}
