package com.selvanor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A view floating in its own window, added by BubbleWindowManager.addBubble, which gives it its
 * window manager, window params and coordinator.
 */
public class Bubble extends BubbleView {

    public Bubble(Context context) {
        super(context);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After a rotation or a size change the bubble is moved back inside the screen: on a 1080 px
     * wide screen a 200 px bubble at x 1500 moves to x 880.
     */
    public void handleConfigurationChange() {
        WindowManager windowManager = getWindowManager();
        WindowManager.LayoutParams params = getViewParams();
        if (windowManager == null || params == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - getMeasuredWidth()));
        params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - getMeasuredHeight()));
        // A bubble whose addView failed has no window to update.
        if (getParent() != null) {
            try {
                windowManager.updateViewLayout(this, params);
            } catch (Exception ignored) {
            }
        }
    }
}
