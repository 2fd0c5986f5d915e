package com.cmcm.freevpn.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * A view floating over other apps in its own WindowManager window. A subclass builds rootView and
 * fills layoutParams, then calls addView(); removeView() takes the window away again.
 */
public abstract class FloatingWindowBase {
    protected Context context;
    protected WindowManager.LayoutParams layoutParams;
    protected View rootView;
    private final WindowManager windowManager;
    private View addedView;

    public FloatingWindowBase(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    public void addView() {
        if (rootView != null && addedView == null) {
            windowManager.addView(rootView, layoutParams);
            addedView = rootView;
        }
    }

    /**
     * Removes the window that addView() added, if any.
     */
    public void removeView() {
        if (addedView != null) {
            windowManager.removeView(addedView);
            addedView = null;
        }
    }
}
