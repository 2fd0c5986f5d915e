package com.cmcm.freevpn.ad.model;

import android.view.View;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * A loaded native ad ready to be put on screen: its filled-in view (the open_app_ad_card_layout
 * card) and whether it has been shown.
 */
public final class NativeAdInfo {
    public final View adView;
    public boolean isShown = false;

    public NativeAdInfo(View adView) {
        this.adView = adView;
    }

    /**
     * Colours the ad's title, e.g. for a dark or light splash theme.
     */
    public void setTitleColor(int color) {
        TextView title = adView == null ? null : (TextView) adView.findViewById(R.id.card_ad_title_txt);
        if (title != null) {
            title.setTextColor(color);
        }
    }
}
