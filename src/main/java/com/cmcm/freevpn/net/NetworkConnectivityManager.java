package com.cmcm.freevpn.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.events.NetworkChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Follows the device's connectivity in each process and posts a NetworkChangeEvent on the event
 * bus for every change.
 */
public final class NetworkConnectivityManager {
    private static final NetworkConnectivityManager instance = new NetworkConnectivityManager();

    private BroadcastReceiver receiver;

    private NetworkConnectivityManager() {
    }

    public static NetworkConnectivityManager getInstance() {
        return instance;
    }

    /**
     * Registers for connectivity changes once. The broadcast that repeats the current state at
     * registration is posted too, marked skipRefresh, so subscribers learn the state without
     * reloading their data.
     */
    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                NetworkChangeEvent event = new NetworkChangeEvent();
                event.online = active != null && active.isConnected();
                event.networkType = active != null ? active.getType() : -1;
                event.skipRefresh = isInitialStickyBroadcast();
                EventBus.getDefault().post(event);
            }
        };
        FreeVPNApplication.getInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
