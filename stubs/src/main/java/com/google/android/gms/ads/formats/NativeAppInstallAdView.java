/*
 * Stand-in for Google Play services ads' NativeAppInstallAdView, which no registry serves here: the NativeAdView
 * for app install ads (see NativeAdView).
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("callToAction", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }
}
