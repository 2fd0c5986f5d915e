/*
 * Builds a centred horizontal row in code: a 6dp white oval dot, an 8dp gap, then white 14sp
 * single-line text. After construction only the text can be changed, through setText with a string
 * resource. The dot has no handle and keeps its look.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of the connecting info: a dot and the text of one connecting step.
 */
public class ConnectingStateInfoItemView extends LinearLayout {
    /**
     * Assigned only in the constructor, so setText works at any time after construction.
     */
    private TextView textView;

    public ConnectingStateInfoItemView(Context context) {
        this(context, null);
    }

    public ConnectingStateInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectingStateInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int dotSize = dp(6);
        View dot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        // An OVAL GradientDrawable on a square view draws as a filled circle.
        dot.setBackground(circle);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.rightMargin = dp(8);
        addView(dot, dotParams);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Kept to one line, so a long step text is cut off rather than wrapping and making the row
        // taller.
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. at density 1.5, 6dp gives 9 px and 8dp gives
     * 12 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
