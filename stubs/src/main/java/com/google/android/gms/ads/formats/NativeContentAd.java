/*
 * Stand-in for Google Play services ads' NativeContentAd, which no registry serves here: a placeholder content
 * ad (see NativeAd and stubs.ads.PlaceholderAds); its logo is the ad's solid-colour image.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public final class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String adUnitId, AdListener adListener) {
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

    public Image getLogo() {
        return image;
    }

    public void destroy() {
        release();
    }
}
