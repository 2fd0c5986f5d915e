package com.cmcm.freevpn.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * A bar that says the device is offline. It is shown only while there is no connected network,
 * and follows connectivity changes between register/attach and unregister/detach, for which it
 * registers a receiver on the given context.
 */
public class NetworkStateView extends TextView {
    /**
     * NetworkUtil's network type code for no connection.
     */
    private static final int TYPE_DISCONNECTED = 4;

    private Context registeredContext;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(isConnected(context));
        }
    };

    public NetworkStateView(Context context) {
        this(context, null);
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE53935);
        setTextColor(Color.WHITE);
        setText(R.string.views_network_state_offline);
        setVisibility(GONE);
    }

    /**
     * connected is the state now; later changes arrive through the receiver.
     */
    public void register(Context context, boolean connected) {
        update(connected);
        if (registeredContext == null) {
            registeredContext = context;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unregister(Context context) {
        if (registeredContext != null) {
            try {
                registeredContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            registeredContext = null;
        }
    }

    /**
     * networkType is NetworkUtil's code for the current network; 4 means disconnected.
     */
    public void attach(Context context, int networkType) {
        register(context, networkType != TYPE_DISCONNECTED);
    }

    public void detach(Context context) {
        unregister(context);
    }

    private void update(boolean connected) {
        setVisibility(connected ? GONE : VISIBLE);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
