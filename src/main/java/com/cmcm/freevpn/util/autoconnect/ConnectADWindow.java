package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.cmcm.freevpn.util.PackageUtils;
import com.selvanor.layout.BubbleWindowManager;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The host of the auto-connect window. While an auto-connect runs, it adds ConnectADBackground
 * (layout window_auto_connect) in a BubbleWindowManager window over the app that started it: the
 * app's icon and name, the connecting progress, and the auto-connect ad, which opens below them once
 * loaded. The hide button or back takes the window away, as does an auto-connect that ends without
 * the VPN. Everything runs on the main thread.
 */
public final class ConnectADWindow implements ConnectADHost.ConnectADHostListener {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ConnectADWindow current;

    private final BubbleWindowManager bubbleWindowManager;
    private final ConnectADBackground background;

    private ConnectADWindow(Context context, String packageName) {
        bubbleWindowManager = new BubbleWindowManager(context, null);
        background = (ConnectADBackground) LayoutInflater.from(context).inflate(R.layout.window_auto_connect, null);
        background.appIconImageView.setImageDrawable(PackageUtils.getAppIcon(packageName));
        background.appNameTextView.setText(PackageUtils.getAppLabel(packageName));
        background.statusTextView.setText(R.string.vpn_mainpage_connecting);
        background.setConnectAdBackgroundCallback(this);
    }

    /**
     * The auto-connect for this app starts: its window replaces one still showing.
     */
    public static void show(final Context context, final String packageName) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                dismissCurrent();
                current = new ConnectADWindow(context, packageName);
                current.bubbleWindowManager.showTrash(current.background, true, true);
                current.background.loadAd();
            }
        });
    }

    /**
     * The VPN is up: the progress stops and the window says so.
     */
    public static void onConnected() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.background.progressView.stopLoading();
                    current.background.statusTextView.setText(R.string.vpn_mainpage_button_connected);
                }
            }
        });
    }

    /**
     * The auto-connect ended without the VPN, or its session is over.
     */
    public static void dismiss() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                dismissCurrent();
            }
        });
    }

    private static void dismissCurrent() {
        if (current != null) {
            current.remove();
            current = null;
        }
    }

    private void remove() {
        // Hiding latches the background's hidden flag, so an ad that arrives later changes nothing.
        background.setVisibility(View.GONE);
        bubbleWindowManager.released = true;
        try {
            bubbleWindowManager.context.unregisterReceiver(bubbleWindowManager.configReceiver);
        } catch (Exception ignored) {
        }
        try {
            bubbleWindowManager.windowManager.removeView(background);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAdShown() {
        // The ad records its own impression; the window stays as it is.
    }

    @Override
    public void onHideButtonClicked() {
        if (current == this) {
            dismissCurrent();
        }
    }

    @Override
    public void onBackKeyPressed() {
        if (current == this) {
            dismissCurrent();
        }
    }
}
