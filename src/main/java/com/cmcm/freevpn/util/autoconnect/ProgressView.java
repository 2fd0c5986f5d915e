package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.util.AttributeSet;

import com.cmcm.freevpn.ui.view.VPNLoadingView;

/**
 * The connecting ring of the auto-connect bubble. It turns while attached, and pauses while the
 * ad below it opens, so the opening runs smoothly.
 */
public class ProgressView extends VPNLoadingView {
    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading();
    }

    public void onAdExpandStart() {
        stop();
    }

    public void onAdExpandEnd() {
        start();
    }
}
