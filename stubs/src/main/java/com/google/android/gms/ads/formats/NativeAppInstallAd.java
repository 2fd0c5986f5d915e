/*
 * Stand-in for Google Play services ads' NativeAppInstallAd, which no registry serves here: a placeholder app
 * install ad (see NativeAd and stubs.ads.PlaceholderAds); its icon is the ad's solid-colour image and it has no
 * star rating.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public final class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return images();
    }

    public Image getIcon() {
        return image;
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
        release();
    }
}
