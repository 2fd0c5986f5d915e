package com.cmcm.freevpn.card.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.freevpn.card.BaseCard;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * A card of a title, a line of text and an action word; a tap anywhere on it runs onAction and
 * asks the host to refresh the cards, so a card that no longer applies leaves the list.
 */
abstract class ActionCard extends BaseCard {
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView actionView;

    ActionCard(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.views_card;
    }

    @Override
    public void initViews() {
        View cardRoot = findViewById(R.id.views_card_root);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 10dp bottom margin spaces the card from the next, as the other cards do.
        params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()));
        cardRoot.setLayoutParams(params);
        titleView = (TextView) findViewById(R.id.views_card_title);
        subtitleView = (TextView) findViewById(R.id.views_card_subtitle);
        actionView = (TextView) findViewById(R.id.views_card_action);
        fill();
        cardRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
                if (hostCallback != null) {
                    hostCallback.refreshCards();
                }
            }
        });
    }

    /**
     * Sets the texts anew when the list is refreshed.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (titleView != null) {
            fill();
        }
    }

    /**
     * Sets the texts; called when the views are made and on each refresh.
     */
    protected abstract void fill();

    protected abstract void onAction();

    /**
     * Starts an activity from the card's context, in a new task when that is not an activity.
     */
    protected void launch(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An intent for one of the app's activities, named in full: they live in com.cmcm.freevpn
     * while the app's package is R's.
     */
    protected Intent appActivity(String className) {
        return new Intent().setClassName(context, className);
    }
}
