/*
 * Connects the app to the VPN connection service through a bound AIDL interface and relays calls
 * both ways. One instance binds on demand, registers two callback stubs once connected and rebinds
 * when the link drops. Every query or setter checks the binding first. When unbound, or when the
 * remote call throws, queries return a fixed default and setters do nothing. Service state
 * callbacks fan out to VpnStatusListeners and plan callbacks to ConnectionListeners. A total quota
 * set before binding is held and sent once the service connects.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.IConnectionService;
import com.cmcm.freevpn.IPlanCallback;
import com.cmcm.freevpn.IVpnStateCallback;
import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.vpnservice.listener.ConnectionListener;
import com.cmcm.freevpn.vpnservice.listener.VpnStatusListener;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VpnServiceManager implements AccountPlanListener {
    private static VpnServiceManager instance;
    private ServiceConnection serviceConnection;
    private Context appContext;
    /**
     * True while a bind request is outstanding. It keeps bindService from issuing a second request
     * until onServiceConnected, onServiceDisconnected or a failed bind call clears it.
     */
    AtomicBoolean binding;
    Handler mainHandler;
    Vector<VpnStatusListener> statusListeners;
    /**
     * Null until connected and again after disconnection; isServiceConnected tests only this.
     */
    IConnectionService service;
    IVpnStateCallback vpnCallback;
    IPlanCallback trafficCallback;
    private Vector<ConnectionListener> connectionListeners;
    /**
     * Last value passed to setTotalQuota while unbound, or null. Later calls overwrite earlier
     * ones, so only the latest reaches the service.
     */
    private volatile Integer pendingTotalQuota;

    private VpnServiceManager() {
        this.binding = new AtomicBoolean(false);
        this.statusListeners = new Vector<VpnStatusListener>();
        this.connectionListeners = new Vector<ConnectionListener>();
        // onStateChanged forwards to dispatchStatus. onInfoUpdated calls onServerUpdate over a
        // snapshot array, so a listener may add or remove itself during the loop.
        this.vpnCallback = new IVpnStateCallback.Stub() {
            @Override
            public final void onStateChanged(final int connectionState, final int connectionProtocol, final String s) {
                VpnServiceManager.this.dispatchStatus(connectionState, connectionProtocol, s);
            }

            @Override
            public final void onInfoUpdated() {
                for (final VpnStatusListener vpnStatusListener : VpnServiceManager.this.statusListeners.toArray(new VpnStatusListener[0])) {
                    vpnStatusListener.onServerUpdate();
                }
            }
        };
        // onPlanUpdated calls onConnectStart and onPlanStatusUpdated calls onConnectStop on every
        // ConnectionListener, each loop running over a snapshot array.
        this.trafficCallback = new IPlanCallback.Stub() {
            @Override
            public final void onPlanUpdated() {
                for (final ConnectionListener connectionListener : VpnServiceManager.this.connectionListeners.toArray(new ConnectionListener[0])) {
                    connectionListener.onConnectStart();
                }
            }

            @Override
            public final void onPlanStatusUpdated() {
                for (final ConnectionListener connectionListener : VpnServiceManager.this.connectionListeners.toArray(new ConnectionListener[0])) {
                    connectionListener.onConnectStop();
                }
            }
        };
        this.serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // Cleared first so that a later disconnect can bind again.
                VpnServiceManager.this.binding.set(false);
                VpnServiceManager.this.service = IConnectionService.Stub.asInterface(binder);
                // Each registration has its own try, so a failure in the first does not skip the
                // second.
                try {
                    if (VpnServiceManager.this.service != null) {
                        VpnServiceManager.this.service.registerStateCallback(VpnServiceManager.this.vpnCallback);
                    }
                } catch (Exception ex) {
                }
                try {
                    if (VpnServiceManager.this.service != null) {
                        VpnServiceManager.this.service.registerPlanCallback(VpnServiceManager.this.trafficCallback);
                    }
                } catch (Exception ex2) {
                }
                // A total set before the bind completed (the first login can come first) is handed on now.
                final Integer total = VpnServiceManager.this.pendingTotalQuota;
                VpnServiceManager.this.pendingTotalQuota = null;
                if (total != null) {
                    VpnServiceManager.this.setTotalQuota(total);
                }
                // Posted to the main looper. Every connection listener gets onConnectStart, then
                // every one gets onConnectStop. Then the status listeners get the current state,
                // with getConnectionState passed as both arguments and an empty message.
                VpnServiceManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        for (final ConnectionListener connectionListener : VpnServiceManager.this.connectionListeners) {
                            connectionListener.onConnectStart();
                        }
                        for (final ConnectionListener connectionListener2 : VpnServiceManager.this.connectionListeners) {
                            connectionListener2.onConnectStop();
                        }
                        VpnServiceManager.this.dispatchStatus(VpnServiceManager.this.getConnectionState(), VpnServiceManager.this.getConnectionState(), "");
                    }
                });
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Clearing the interface makes every accessor fall back to its default; a new bind
                // is then requested at once.
                VpnServiceManager.this.service = null;
                VpnServiceManager.this.binding.set(false);
                bindService();
            }
        };
        this.appContext = FreeVPNApplication.getInstance();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized VpnServiceManager getInstance() {
        if (VpnServiceManager.instance == null) {
            VpnServiceManager.instance = new VpnServiceManager();
        }
        return VpnServiceManager.instance;
    }

    public final void bindService() {
        // Does nothing while a service is bound or a bind is already in flight.
        if (this.service == null && !this.binding.get()) {
            // The action is the service interface name; the component is set explicitly.
            final Intent intent = new Intent(IConnectionService.class.getName());
            intent.setClassName("free.vpn.usa.unlock.proxy.leopard", "com.cmcm.freevpn.vpnservice.service.ConnectionService");
            // This is set before the bind call and cleared again if that call throws.
            this.binding.set(true);
            try {
                // BIND_AUTO_CREATE creates the service if needed. The connection result arrives
                // later, in serviceConnection.
                this.appContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                this.binding.set(false);
            }
        }
    }

    private boolean isServiceConnected() {
        return this.service != null;
    }

    /**
     * Binds when not bound yet; once bound, gives the status listeners the current state again.
     */
    public final void refreshState() {
        if (!this.isServiceConnected()) {
            this.bindService();
            return;
        }
        this.dispatchStatus(this.getConnectionState(), this.getConnectionState(), "");
    }

    /**
     * Returns -2 when unbound and -1 when the remote call throws, so callers can tell an unbound
     * manager from a failed call.
     */
    public final int getConnectionState() {
        if (!this.isServiceConnected()) {
            return -2;
        }
        int connectionState = -1;
        try {
            connectionState = this.service.getConnectionState();
            return connectionState;
        } catch (Exception ex) {
            return connectionState;
        }
    }

    /**
     * False both when unbound and when the remote call fails.
     */
    public final boolean isConnected() {
        boolean connected = false;
        if (this.isServiceConnected()) {
            try {
                connected = this.service.isServiceRunning();
            } catch (Exception ex) {
            }
        }
        return connected;
    }

    /**
     * Unbound gives the string "3" but a failing call gives null, so callers must handle both.
     */
    public final String getServerIp() {
        if (!this.isServiceConnected()) {
            return "3";
        }
        String serverIp;
        try {
            serverIp = this.service.getCurrentServerIp();
        } catch (Exception ex) {
            serverIp = null;
        }
        return serverIp;
    }

    /**
     * -1.0 marks no reading, whether unbound or failed; getUploadSpeed follows the same rule.
     */
    public final double getDownloadSpeed() {
        double downloadSpeed = -1.0;
        if (this.isServiceConnected()) {
            try {
                downloadSpeed = this.service.getCurrentSpeedIn();
            } catch (Exception ex) {
            }
        }
        return downloadSpeed;
    }

    public final double getUploadSpeed() {
        double uploadSpeed = -1.0;
        if (this.isServiceConnected()) {
            try {
                uploadSpeed = this.service.getCurrentSpeedOut();
            } catch (Exception ex) {
            }
        }
        return uploadSpeed;
    }

    /**
     * Like the other setters here, the value is dropped when unbound or when the call throws; only
     * setTotalQuota keeps a value for later.
     */
    public final void setProtocol(final int protocol) {
        if (this.isServiceConnected()) {
            try {
                this.service.onSettingChanged(protocol);
            } catch (Exception ex) {
            }
        }
    }

    public final void setServerRegion(final int n, final String s) {
        if (this.isServiceConnected()) {
            try {
                this.service.updateStatus(n, s);
            } catch (Exception ex) {
            }
        }
    }

    public final void setServerAddress(final String s, final int n) {
        if (this.isServiceConnected()) {
            try {
                this.service.markRegionUsed(s, n);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * These AccountPlanListener getters return 0 when unbound or on failure, which cannot be told
     * apart from a real 0.
     */
    @Override
    public final int getQuotaStatus() {
        int planId = 0;
        if (this.isServiceConnected()) {
            try {
                planId = this.service.getCurrentPlan();
            } catch (Exception ex) {
            }
        }
        return planId;
    }

    @Override
    public final void setTotalQuota(final int n) {
        // When bound, the value goes to the service at once. Otherwise it waits in
        // pendingTotalQuota: setTotalQuota(500) before binding reaches updateScore(500) from
        // onServiceConnected.
        if (this.isServiceConnected()) {
            try {
                this.service.updateScore(n);
            } catch (Exception ex) {
            }
        } else {
            this.pendingTotalQuota = n;
        }
    }

    @Override
    public final int getTotalQuota() {
        int planFlag = 0;
        if (this.isServiceConnected()) {
            try {
                planFlag = this.service.getScore();
            } catch (Exception ex) {
            }
        }
        return planFlag;
    }

    @Override
    public final void setTodayGainedQuota(int planFlag) {
        if (this.isServiceConnected()) {
            try {
                this.service.setConnectTime(planFlag);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final int getTodayGainedQuota() {
        int planLimit = 0;
        if (this.isServiceConnected()) {
            try {
                planLimit = this.service.getConnectTime();
            } catch (Exception ex) {
            }
        }
        return planLimit;
    }

    /**
     * Iterates a snapshot array, so listeners may register or unregister inside onStatusChanged;
     * calls run on the caller's thread.
     */
    public final void dispatchStatus(final int st, final int sf, final String br) {
        for (final VpnStatusListener vpnStatusListener : this.statusListeners.toArray(new VpnStatusListener[0])) {
            vpnStatusListener.onStatusChanged(st, sf, br);
        }
    }

    /**
     * Duplicates are ignored. Synchronizing on the manager makes the contains check and the add
     * one step.
     */
    public final synchronized void addConnectionListener(final ConnectionListener connectionListener) {
        if (!this.connectionListeners.contains(connectionListener)) {
            this.connectionListeners.add(connectionListener);
        }
    }

    public final synchronized void removeConnectionListener(final ConnectionListener connectionListener) {
        if (this.connectionListeners.contains(connectionListener)) {
            this.connectionListeners.remove(connectionListener);
        }
    }

    /**
     * On every call, even for a listener already registered, that listener alone immediately gets
     * the current state and then onServerUpdate.
     */
    public final synchronized void addStatusListener(final VpnStatusListener vpnStatusListener) {
        if (!this.statusListeners.contains(vpnStatusListener)) {
            this.statusListeners.add(vpnStatusListener);
        }
        // These calls run inside the manager's lock and, when bound, make two remote
        // getConnectionState calls.
        if (vpnStatusListener != null) {
            vpnStatusListener.onStatusChanged(this.getConnectionState(), this.getConnectionState(), "");
            vpnStatusListener.onServerUpdate();
        }
    }

    public final synchronized void removeStatusListener(final VpnStatusListener vpnStatusListener) {
        if (this.statusListeners.contains(vpnStatusListener)) {
            this.statusListeners.remove(vpnStatusListener);
        }
    }
}
