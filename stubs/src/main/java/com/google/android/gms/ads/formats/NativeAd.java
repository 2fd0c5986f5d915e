/*
 * Stand-in for Google Play services ads' formats.NativeAd, which no registry serves here: the base of the
 * placeholder native ads (see stubs.ads.PlaceholderAds), made from the unit id. A click on a view registered in
 * a NativeAdView opens nothing: it calls the load's AdListener onAdClicked, onAdOpened, onAdLeftApplication and
 * onAdClosed in that order, until the ad is destroyed.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import stubs.ads.PlaceholderAds;

public abstract class NativeAd {
    final CharSequence headline;
    final CharSequence body;
    final CharSequence callToAction;
    final Image image;
    private AdListener adListener;

    NativeAd(String adUnitId, AdListener adListener) {
        headline = PlaceholderAds.title(adUnitId);
        body = PlaceholderAds.body(adUnitId);
        callToAction = PlaceholderAds.CALL_TO_ACTION;
        image = new Image(PlaceholderAds.color(adUnitId));
        this.adListener = adListener;
    }

    List<Image> images() {
        return Collections.singletonList(image);
    }

    void performClick() {
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
            listener.onAdClosed();
        }
    }

    void release() {
        adListener = null;
    }

    /** A solid-colour image. */
    public static final class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }

        public Uri getUri() {
            return Uri.parse(PlaceholderAds.imageUrl(color));
        }
    }
}
