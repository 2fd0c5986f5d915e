package com.cmcm.freevpn.card.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcm.freevpn.card.CardState;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.pref.FreeVPNPref;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Asks for a rating until the user has rated; a tap records the rating (has_rated) and opens the
 * app's store page, in the store app or else in a browser.
 */
public class RatingCard extends ActionCard {
    public RatingCard(Context context) {
        super(context);
    }

    @Override
    public int getCardType() {
        return 10004;
    }

    @Override
    public int getShowOrder() {
        return 13;
    }

    @Override
    public boolean canHandle(CardState state) {
        return !FreeVPNPref.getIns().hasRated();
    }

    @Override
    protected void fill() {
        titleView.setText(R.string.views_card_rating_title);
        subtitleView.setText(R.string.views_card_rating_subtitle);
        actionView.setText(R.string.views_card_rating_action);
    }

    @Override
    protected void onAction() {
        PrefManager.getInstance().putBoolean("has_rated", true);
        String packageName = context.getPackageName();
        try {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
