/*
 * Stand-in for Google Play services ads' NativeAdView, which no registry serves here: a FrameLayout around a
 * native ad's layout. Once an ad is set, a click on any asset view (headline, body, call to action, image, icon)
 * goes to the ad (see NativeAd); the views are filled by the app.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    private final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        for (View view : assetViews.values()) {
            listen(view);
        }
    }

    void setAssetView(String asset, View view) {
        View old = assetViews.put(asset, view);
        if (old != null && old != view) {
            old.setOnClickListener(null);
        }
        listen(view);
    }

    private void listen(View view) {
        if (view == null) {
            return;
        }
        final NativeAd ad = nativeAd;
        view.setOnClickListener(ad == null ? null : v -> ad.performClick());
    }
}
