package com.cmcm.freevpn.ui;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Step-by-step help floating at the bottom of the screen over a settings screen, for the
 * background service (command 39). type (1, 2 or 3) picks what to do, step (1 or 2) the step
 * shown, the title type the heading. prepare() builds the panel for the current values; posting
 * showRunnable to handler puts it on screen. A window that cannot be added yet, while the settings
 * screen is still opening, is tried again up to MAX_RETRIES times.
 */
public final class TutorialPanel extends FloatingWindowBase {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int type;
    public int step = 1;
    public int retryCount;
    private int titleType;

    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public TutorialPanel(int type, int titleType) {
        super(FreeVPNApplication.getInstance());
        this.type = type;
        this.titleType = titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    /**
     * Builds the panel's view, taking down a panel still on screen.
     */
    public void prepare() {
        removeView();
        rootView = LayoutInflater.from(context).inflate(R.layout.window_tutorial_panel, null);
        ((TextView) rootView.findViewById(R.id.tutorial_title)).setText(
                titleType == 0 ? R.string.tutorial_panel_title : R.string.tutorial_panel_title_next);
        ((TextView) rootView.findViewById(R.id.tutorial_step)).setText(
                context.getString(R.string.tutorial_panel_step, step));
        int text = type == 2 ? R.string.tutorial_panel_text_2
                : type == 3 ? R.string.tutorial_panel_text_3 : R.string.tutorial_panel_text_1;
        ((TextView) rootView.findViewById(R.id.tutorial_text)).setText(text);
        rootView.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(showRunnable);
                removeView();
            }
        });
        // Over other apps: an overlay window from API 26, a toast window before.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // Touches outside the panel reach the settings screen behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    private void show() {
        try {
            addView();
        } catch (RuntimeException e) {
            if (retryCount < MAX_RETRIES) {
                retryCount++;
                handler.postDelayed(showRunnable, RETRY_DELAY_MS);
            }
        }
    }
}
