/*
 * Shows a floating guide panel near the top of the screen and removes it on any of three triggers:
 * the close icon, the home key, or a 30-second timeout. show() calls dismiss() before addView(),
 * so a repeated show replaces the panel instead of stacking a second one. addView() inflates the
 * layout, sets the window parameters, attaches the view through the base class, registers the
 * home-key receiver on the application context and schedules the timeout. dismiss() undoes all
 * three, and each undo step is guarded so it also runs when nothing was added.
 */
package com.cmcm.freevpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.DisplayUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class VpnPermGuideWindow extends FloatingWindowBase {
    private static final String TAG = VpnPermGuideWindow.class.getSimpleName();

    /**
     * Posted by addView with a 30000 ms delay; dismiss removes it so a manual close leaves no
     * pending run behind.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public final void run() {
            dismiss();
        }
    };

    // Closes the guide when the user presses the home key
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String reason = null;
            // The reason extra is read only for a non-null CLOSE_SYSTEM_DIALOGS intent; any other
            // broadcast leaves reason null and the check below fails.
            if (!(intent == null || !"android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction()))) {
                reason = intent.getStringExtra("reason");
            }
            if ("homekey".equals(reason)) {
                dismiss();
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    public VpnPermGuideWindow(Context context) {
        super(context);
    }

    public final void show() {
        // Clears any earlier timer, receiver and view first, so two show calls leave one window
        // and one receiver.
        dismiss();
        try {
            addView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addView() {
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.window_vpn_perm_guide, null);
        } catch (Throwable th) {
            // A failed inflate leaves rootView null, which skips both the setup block and the
            // attach step below.
            rootView = null;
            th.printStackTrace();
        }
        if (rootView != null) {
            int height = DisplayUtils.getRealScreenHeight(this.context);
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Places the panel 5% of the real screen height below the top; a 1920 px tall screen
            // gives y = 96.
            this.layoutParams.y = (int) (((double) height) * 0.05d);
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.layoutParams.gravity = Gravity.TOP;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            TextView closeIcon = (TextView) rootView.findViewById(R.id.close_icon);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismiss();
                }
            });
            DensityUtils.adjustCloseButton(rootView, closeIcon, -20, -20);
            if (ScreenSizeUtil.isSmallScreen()) {
                ((TextView) this.rootView.findViewById(R.id.arrow_down)).setVisibility(View.GONE);
            }
        }
        if (this.rootView != null) {
            super.addView();
            try {
                Context applicationContext = FreeVPNApplication.getInstance().getApplicationContext();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.setPriority(-1000);
                intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                // Registered on the application context so that dismiss, which unregisters from
                // that same context, matches it no matter which context built the window.
                applicationContext.registerReceiver(this.homeKeyReceiver, intentFilter);
            } catch (Exception e) {
            }
            if (this.handler != null) {
                this.handler.postDelayed(this.dismissRunnable, 30000);
            }
        }
    }

    public final void dismiss() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.dismissRunnable);
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it lets dismiss run before addView or twice in a row.
            FreeVPNApplication.getInstance().getApplicationContext().unregisterReceiver(this.homeKeyReceiver);
        } catch (Exception e) {
        }
        // Setting rootView to null after removal makes a second dismiss skip removeView.
        if (this.rootView != null) {
            super.removeView();
            this.rootView = null;
        }
    }
}
