/*
 * Wraps an inflated TitleBar and configures its standard children through chained setters that
 * each return the builder. The constructor looks every child up by id once, so the bar must
 * already contain those views; a missing one leaves its field null and the setter that uses it
 * throws.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.ui.IconFontTextView;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class TitleBarBuilder {
    private final TitleBar titleBar;
    public TextView backButton;
    private boolean clickable = false;
    public TextView leftTitle;
    public IconFontTextView rightFirstAction;
    private IconFontTextView rightSecondAction;
    private TextView rightActionText;
    private LinearLayout leftActionContainer;

    private TitleBarBuilder(TitleBar titleBar) {
        this.titleBar = titleBar;
        this.leftTitle = (TextView) titleBar.findViewById(R.id.common_title_bar_left_title);
        this.rightFirstAction = (IconFontTextView) titleBar.findViewById(R.id.common_title_bar_right_first_action_item);
        this.rightSecondAction = (IconFontTextView) titleBar.findViewById(R.id.common_title_bar_right_second_action_item);
        this.rightActionText = (TextView) titleBar.findViewById(R.id.common_title_bar_right_action_text);
        this.leftActionContainer = (LinearLayout) titleBar.findViewById(R.id.common_title_bar_left_action);
        this.backButton = (TextView) titleBar.findViewById(R.id.common_title_bar_left_back);
    }

    public static TitleBarBuilder create(TitleBar bar) {
        return new TitleBarBuilder(bar);
    }

    public final TitleBarBuilder setBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
        return this;
    }

    public final TitleBarBuilder setBackClickListener(View.OnClickListener listener) {
        this.backButton.setOnClickListener(listener);
        // The back button is made visible only when a listener is set, so a bar built without this
        // call keeps the visibility its layout gives it.
        this.backButton.setVisibility(View.VISIBLE);
        clickable = true;
        return this;
    }

    public final TitleBarBuilder setTitle(int title) {
        // Takes a string resource id, not the text itself.
        this.leftTitle.setText(title);
        return this;
    }
}
