/*
 * Stand-in for Google Play services ads' AdLoader, which no registry serves here: loadAd posts one placeholder
 * native ad for the unit id (see stubs.ads.PlaceholderAds) to the app-install listener, or to the content listener
 * when no app-install listener is set. With ads.nofill, or with neither listener, it posts
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) to the ad listener instead.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import stubs.ads.PlaceholderAds;

public final class AdLoader {
    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean noFill = PlaceholderAds.noFill();
        PlaceholderAds.post(() -> {
            if (!noFill && appInstallListener != null) {
                appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId, adListener));
            } else if (!noFill && contentListener != null) {
                contentListener.onContentAdLoaded(new NativeContentAd(adUnitId, adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
