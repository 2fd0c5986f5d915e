/*
 * Singleton that hands listener registration straight to VpnServiceManager and relays status and
 * server-update callbacks to each listener in its own vector.
 */
package com.cmcm.freevpn.region.state;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.listener.VpnStatusListener;

import java.util.Vector;

// VPN服务状态监听
public final class VpnStatusNotifier implements VpnStatusListener {

    private static VpnStatusNotifier instance;

    private Vector<VpnStatusListener> listeners = new Vector<VpnStatusListener>();
    private Context appContext;

    private VpnStatusNotifier() {
        appContext = FreeVPNApplication.getInstance();
    }

    public static synchronized VpnStatusNotifier getInstance() {
        if (instance == null) {
            instance = new VpnStatusNotifier();
        }

        return instance;
    }

    /**
     * Registers with VpnServiceManager directly; the local vector is not touched here.
     */
    public synchronized void addListener(VpnStatusListener listener) {
        VpnServiceManager.getInstance().addStatusListener(listener);
    }

    public synchronized void removeListener(VpnStatusListener listener) {
        VpnServiceManager.getInstance().removeStatusListener(listener);
    }

    public static void requestStatus() {
        // Static, so it needs no instance; it only passes the fixed protocol code to
        // VpnServiceManager.
        VpnServiceManager.getInstance().setProtocol(2002);
    }

    @Override
    public void onStatusChanged(int code, int state, String description) {
        // Runs on the caller's thread and calls the listeners in insertion order.
        for (VpnStatusListener listener : listeners) {
            listener.onStatusChanged(code, state, description);
        }
    }

    @Override
    public void onServerUpdate() {
        for (VpnStatusListener listener : listeners) {
            listener.onServerUpdate();
        }
    }
}
