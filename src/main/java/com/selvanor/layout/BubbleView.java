package com.selvanor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base for views added directly to a WindowManager. BubbleWindowManager sets the window manager,
 * params and coordinator before addView; until then the getters return null.
 */
public class BubbleView extends FrameLayout
{
    private LayoutCoordinator layoutCoordinator;
    private WindowManager.LayoutParams viewParams;
    private WindowManager windowManager;

    void setLayoutCoordinator(LayoutCoordinator layoutCoordinator)
    {
        this.layoutCoordinator = layoutCoordinator;
    }

    LayoutCoordinator getLayoutCoordinator()
    {
        return this.layoutCoordinator;
    }

    void setWindowManager(WindowManager windowManager)
    {
        this.windowManager = windowManager;
    }

    protected WindowManager getWindowManager()
    {
        return this.windowManager;
    }

    /**
     * The params object stored here is the one later passed to addView.
     */
    void setViewParams(WindowManager.LayoutParams viewParams)
    {
        this.viewParams = viewParams;
    }

    protected WindowManager.LayoutParams getViewParams()
    {
        return this.viewParams;
    }

    public BubbleView(Context context)
    {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
