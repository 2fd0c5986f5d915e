package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.freevpn.pref.PrefManager;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The subtitle of the auto-connect entry in the settings: whether auto-connect is on. It reads
 * the switch when attached and each time its window gets focus back, so it is current after a
 * visit to the auto-connect screen.
 */
public class AutoConnectEntrySubtitleView extends TextView {
    public AutoConnectEntrySubtitleView(Context context) {
        this(context, null);
    }

    public AutoConnectEntrySubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoConnectEntrySubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            update();
        }
    }

    private void update() {
        boolean on = PrefManager.getInstance().getBoolean("auto_connect_switch", false);
        setText(on ? R.string.views_auto_connect_subtitle_on : R.string.views_auto_connect_subtitle_off);
    }
}
