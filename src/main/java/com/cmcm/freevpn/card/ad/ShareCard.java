package com.cmcm.freevpn.card.ad;

import android.content.Context;

import com.cmcm.freevpn.card.CardState;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Invites the user to share the app; a tap opens the invite screen, which shares the app with
 * the user's invite code.
 */
public class ShareCard extends ActionCard {
    public ShareCard(Context context) {
        super(context);
    }

    @Override
    public int getCardType() {
        return 10005;
    }

    @Override
    public int getShowOrder() {
        return 14;
    }

    @Override
    public boolean canHandle(CardState state) {
        return true;
    }

    @Override
    protected void fill() {
        titleView.setText(R.string.views_card_share_title);
        subtitleView.setText(R.string.views_card_share_subtitle);
        actionView.setText(R.string.views_card_share_action);
    }

    @Override
    protected void onAction() {
        launch(appActivity("com.cmcm.freevpn.ui.ChooseInviteActivity"));
    }
}
