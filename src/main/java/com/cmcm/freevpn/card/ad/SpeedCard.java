/*
 * An action card that the card list offers only while the device reports a connected active
 * network. Tapping it launches the app's main pager activity with entry_from set to 107.
 */
package com.cmcm.freevpn.card.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcm.freevpn.card.CardState;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * While a network is up: offers a speed test; a tap opens the network test page and starts it
 * (entry 107).
 */
public class SpeedCard extends ActionCard {
    public SpeedCard(Context context) {
        super(context);
    }

    @Override
    public int getCardType() {
        return 10003;
    }

    @Override
    public int getShowOrder() {
        return 4;
    }

    @Override
    public boolean canHandle(CardState state) {
        // A missing ConnectivityManager and a missing active network both hide the card;
        // isConnected also rejects a network that exists but is still connecting.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected void fill() {
        titleView.setText(R.string.views_card_speed_title);
        subtitleView.setText(R.string.views_card_speed_subtitle);
        actionView.setText(R.string.views_card_speed_action);
    }

    @Override
    protected void onAction() {
        // putExtra returns the same Intent, so the extra rides along into launch.
        launch(appActivity("com.cmcm.freevpn.MainActivityPagerSlidingTab").putExtra("entry_from", 107));
    }
}
