/*
 * Stacks a centred 16sp dark-grey message above a button, inside 24dp padding on all sides. The
 * same 24dp is used as the gap above the button. Each setter changes one child only. Anything left
 * unset keeps the defaults of a new TextView and Button, so the message starts empty and the
 * button starts visible with no text or listener.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen prompt with a message and one button, which an ErrorPrompt fills in. Its children
 * are built here; the setters return this so they chain.
 */
public class ErrorPromptView extends LinearLayout {
    private TextView messageView;
    private Button button;

    public ErrorPromptView(Context context) {
        this(context, null);
    }

    public ErrorPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // One value serves as both the padding and the button's top margin, so changing it moves
        // both.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Full width, so the centre gravity centres each line of a wrapped message across the
        // whole prompt.
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        addView(button, buttonParams);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public ErrorPromptView setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    /**
     * Takes a View visibility constant. With View.GONE the button and its top margin take no
     * space, which leaves the message alone in the centre.
     */
    public ErrorPromptView setButtonVisibility(int visibility) {
        button.setVisibility(visibility);
        return this;
    }

    public ErrorPromptView setButtonText(int resId) {
        button.setText(resId);
        return this;
    }

    /**
     * The listener is set on the button only, not on the whole prompt, so taps elsewhere do
     * nothing.
     */
    public ErrorPromptView setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
        return this;
    }
}
