/*
 * Tracks spells of network connectivity as sessions and hands each finished session to
 * ConnectionRecords. One lazily created instance keeps the current session's id, start time,
 * network description and Wi-Fi details. checkNetworkChange does nothing until enabled is set
 * true; after that it compares the live network against that state. It closes the session when the
 * network goes away or its description changes, and opens a new one when a network appears.
 * Closing builds a NetworkConnectedItem and saves it through TaskExecutor.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.Context;
import android.net.NetworkInfo;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.connection.ConnectionRecords;
import com.cmcm.freevpn.connection.NetworkConnectedItem;
import com.cmcm.freevpn.util.NetworkMonitor;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmsecurity.essential.task.TaskExecutor;

import java.util.UUID;

public final class NetworkStateTracker
{
    private static NetworkStateTracker instance;
    public Context appContext;
    /**
     * Network availability seen on the last enabled check; it starts false, so the first check
     * that finds a network opens a session.
     */
    public boolean connected;
    /**
     * Starts false; only while it is true does checkNetworkChange act.
     */
    public boolean enabled;
    public boolean needPassword;
    public String networkInfoText;
    public String sessionId;
    public String ssid;
    public long startTime;
    
    static {
        NetworkStateTracker.instance = null;
    }
    
    public NetworkStateTracker() {
        this.enabled = false;
        this.appContext = FreeVPNApplication.getInstance();
    }
    
    public static synchronized NetworkStateTracker getInstance() {
        if (NetworkStateTracker.instance == null) {
            NetworkStateTracker.instance = new NetworkStateTracker();
        }
        return NetworkStateTracker.instance;
    }
    
    /**
     * Opens a session. It records the description later used to detect a network switch, a start
     * time and a fresh random id. For network type 1 it also reads the Wi-Fi SSID and whether that
     * network is secured; for any other type these reset to empty and false.
     */
    private void recordNetworkSession() {
        this.networkInfoText = describeNetwork(NetworkUtil.getActiveNetworkInfo(this.appContext));
        // Wall-clock time, so a clock change between opening and closing alters the reported
        // duration.
        this.startTime = System.currentTimeMillis();
        this.sessionId = UUID.randomUUID().toString();
        final int networkType = NetworkUtil.getNetworkType(this.appContext);
        this.ssid = "";
        this.needPassword = false;
        if (networkType == 1) {
            this.ssid = NetworkUtil.getWifiSsid(this.appContext);
            this.needPassword = NetworkMonitor.isSecured(this.appContext);
        }
    }
    
    /**
     * Closes the session. Duration is now minus the stored start: a start of 1,000 ms and a call
     * at 61,000 ms gives 60,000 ms. The item is filled before the worker runs, so later changes to
     * the tracker's fields do not reach the saved record.
     */
    private void reportNetworkSession() {
        final NetworkConnectedItem networkItem = new NetworkConnectedItem();
        networkItem.netSessionId = this.sessionId;
        networkItem.netStartTs = this.startTime;
        networkItem.netDuration = System.currentTimeMillis() - networkItem.netStartTs;
        networkItem.netSSID = this.ssid;
        networkItem.netNeedPass = this.needPassword;
        // -1 marks no open session until recordNetworkSession sets a new start.
        this.startTime = -1L;
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                ConnectionRecords.getInstance().saveNetworkItem(networkItem);
            }
        });
    }
    
    /**
     * Returns an empty string when the network is null or its description comes back null, so
     * callers can call equals on the result without a null check.
     */
    public static String describeNetwork(final NetworkInfo networkInfo) {
        String describeNetwork;
        if (networkInfo != null) {
            describeNetwork = ConnectionInfoManager.describeNetwork(networkInfo);
        }
        else {
            describeNetwork = "";
        }
        String s;
        if ((s = describeNetwork) == null) {
            s = "";
        }
        return s;
    }
    
    /**
     * Synchronized so two calls cannot interleave a report and a record. The outcome depends on
     * availability now and availability at the last check. Lost: the session is closed. Still
     * available: it is closed and reopened only if the description changed. Newly available: one
     * is opened. Still unavailable: nothing happens.
     */
    public final synchronized void checkNetworkChange() {
        if (this.enabled) {
            final boolean networkAvailable = NetworkUtil.isNetworkAvailable(this.appContext);
            final String describeNetwork = describeNetwork(NetworkUtil.getActiveNetworkInfo(this.appContext));
            if (!networkAvailable && this.connected) {
                this.reportNetworkSession();
            }
            else if (networkAvailable && this.connected) {
                if (!describeNetwork.equals(this.networkInfoText)) {
                    this.reportNetworkSession();
                    this.recordNetworkSession();
                }
            }
            else if (networkAvailable && !this.connected) {
                this.recordNetworkSession();
            }
            // Stored last so the next call compares against this one.
            this.connected = networkAvailable;
        }
    }
}
