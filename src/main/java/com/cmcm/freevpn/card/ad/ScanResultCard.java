package com.cmcm.freevpn.card.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cmcm.freevpn.card.CardState;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * On Wi-Fi: names the network the phone is on and offers to scan it for risks; a tap opens the
 * Wi-Fi page and starts the scan (entry 107, as the Wi-Fi test card does).
 */
public class ScanResultCard extends ActionCard {
    public ScanResultCard(Context context) {
        super(context);
    }

    @Override
    public int getCardType() {
        return 10001;
    }

    @Override
    public int getShowOrder() {
        return 3;
    }

    @Override
    public boolean canHandle(CardState state) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    protected void fill() {
        titleView.setText(context.getString(R.string.views_card_scan_title, currentSsid()));
        subtitleView.setText(R.string.views_card_scan_subtitle);
        actionView.setText(R.string.views_card_scan_action);
    }

    /**
     * The SSID without its quotes; empty when unknown.
     */
    private String currentSsid() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replaceAll("^\"|\"$", "");
    }

    @Override
    protected void onAction() {
        launch(appActivity("com.cmcm.freevpn.MainActivityPagerSlidingTab").putExtra("entry_from", 107));
    }
}
