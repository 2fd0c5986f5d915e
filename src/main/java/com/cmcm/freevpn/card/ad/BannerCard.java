package com.cmcm.freevpn.card.ad;

import android.content.Context;

import com.cmcm.freevpn.card.CardState;
import com.cmcm.freevpn.pref.PrefManager;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The shopping-access banner, on top of the list while the Black Friday offer is on; a tap opens
 * the region list to pick where to shop from.
 */
public class BannerCard extends ActionCard {
    public BannerCard(Context context) {
        super(context);
    }

    @Override
    public int getCardType() {
        return 10002;
    }

    @Override
    public int getShowOrder() {
        return 1;
    }

    @Override
    public boolean canHandle(CardState state) {
        return PrefManager.isBlackFridayEnabled();
    }

    @Override
    protected void fill() {
        titleView.setText(R.string.views_card_banner_title);
        subtitleView.setText(R.string.views_card_banner_subtitle);
        actionView.setText(R.string.views_card_banner_action);
    }

    @Override
    protected void onAction() {
        launch(appActivity("com.cmcm.freevpn.ui.ProfileRegionListActivity"));
    }
}
