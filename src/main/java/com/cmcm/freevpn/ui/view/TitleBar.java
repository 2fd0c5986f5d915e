/*
 * Children come either from the layout or from buildChildren, and firstActionView is looked up
 * afterwards either way. A bar made in code builds them at once. An inflated bar waits for
 * onFinishInflate and builds only when no title view came from the layout, so that one check
 * decides for all children. Built children are added left to right, and all but the title start
 * hidden.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.ui.IconFontTextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * A screen's title row: back button, left action area, title, and on the right an action text
 * and two icon actions, under the ids TitleBarBuilder looks up. A layout may hold these children;
 * a bar inflated without them, or made in code, builds them itself. firstActionView is the
 * rightmost icon action.
 */
public class TitleBar extends LinearLayout {
    /**
     * Null until children exist. buildChildren sets it for bars made in code, since
     * onFinishInflate runs only after inflation, and onFinishInflate sets it again.
     */
    public View firstActionView;

    public TitleBar(Context context) {
        super(context);
        init();
        buildChildren();
    }

    /**
     * Inflated bars build nothing here, because the layout's own children are added only when
     * inflation finishes.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the title id is checked, so a layout with a title but without the other ids gets
        // none of them built.
        if (findViewById(R.id.common_title_bar_left_title) == null) {
            buildChildren();
        }
        firstActionView = findViewById(R.id.common_title_bar_right_first_action_item);
    }

    private void buildChildren() {
        Context context = getContext();
        // 16 dp is the outer inset at both ends: the back button's sides, the title's left edge
        // and the last action's right edge.
        int padding = dp(16);

        TextView back = new TextView(context);
        back.setId(R.id.common_title_bar_left_back);
        back.setGravity(Gravity.CENTER);
        back.setPadding(padding, 0, padding, 0);
        back.setTextColor(Color.WHITE);
        back.setText("\u2190");
        back.setVisibility(GONE);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        LinearLayout leftAction = new LinearLayout(context);
        leftAction.setId(R.id.common_title_bar_left_action);
        leftAction.setVisibility(GONE);
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        TextView title = new TextView(context);
        title.setId(R.id.common_title_bar_left_title);
        title.setPadding(padding, 0, 0, 0);
        title.setSingleLine(true);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 lets the title take all the width the other children leave,
        // which pushes the action text and the actions to the right end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView actionText = new TextView(context);
        actionText.setId(R.id.common_title_bar_right_action_text);
        actionText.setGravity(Gravity.CENTER);
        actionText.setPadding(dp(8), 0, dp(8), 0);
        actionText.setTextColor(Color.WHITE);
        actionText.setVisibility(GONE);
        addView(actionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // Added before the first action, so the first action becomes the rightmost child; its
        // right padding is 16 dp to match the outer inset, while the inner gaps are 8 dp.
        addView(newAction(context, R.id.common_title_bar_right_second_action_item, dp(8)),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(newAction(context, R.id.common_title_bar_right_first_action_item, padding),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        firstActionView = findViewById(R.id.common_title_bar_right_first_action_item);
    }

    private IconFontTextView newAction(Context context, int id, int rightPadding) {
        IconFontTextView action = new IconFontTextView(context);
        action.setId(id);
        action.setGravity(Gravity.CENTER);
        // Every action starts hidden with 8 dp of left padding.
        action.setPadding(dp(8), 0, rightPadding, 0);
        action.setTextColor(Color.WHITE);
        action.setVisibility(GONE);
        return action;
    }

    private int dp(float value) {
        // The cast truncates toward zero, e.g. 16 dp at density 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
