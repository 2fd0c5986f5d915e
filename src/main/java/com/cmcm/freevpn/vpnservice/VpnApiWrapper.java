/*
 * Lazily created singleton facade that forwards every IVPNApi, IRegionApi and ListenerRegistry
 * call to an OpenVpnApi loaded by reflection. The constructor loads that class by name and keeps
 * the instance under each interface it implements. If loading fails, the fields stay null, and
 * every call then does nothing or returns null. requestDiscount builds on fetchConfigAsync,
 * passing the quota through as the connect reason and calling back only when user info arrives.
 */
package com.cmcm.freevpn.vpnservice;

import android.app.Notification;

import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.vpnservice.callback.ConnectionCallback;

import java.util.UUID;

public class VpnApiWrapper implements IRegionApi, IVPNApi, ListenerRegistry {

    private IVPNApi vpnApi;
    private IRegionApi regionApi;
    private ListenerRegistry listenerRegistry;

    private static VpnApiWrapper instance;
    /**
     * Synchronized, so two threads calling it first cannot build two wrappers, and with them two
     * OpenVpnApi objects.
     */
    public static synchronized VpnApiWrapper getInstance() {
        if(instance == null) {
            instance = new VpnApiWrapper();
        }
        return instance;
    }

    private VpnApiWrapper() {
        try {
            // newInstance needs the no-arg constructor that OpenVpnApi has implicitly; any
            // reflection failure is swallowed, which leaves the wrapper empty.
            IVPNApi newapi = (IVPNApi)Class.forName("com.cmcm.freevpn.vpnservice.OpenVpnApi").newInstance();
            if(newapi != null) {
                this.vpnApi = newapi;
                // regionApi and listenerRegistry end up as the same object as vpnApi, cast to the
                // other interfaces.
                if(vpnApi instanceof IRegionApi) {
                    this.regionApi = (IRegionApi)vpnApi;
                }
                if(vpnApi instanceof ListenerRegistry) {
                    this.listenerRegistry = (ListenerRegistry)vpnApi;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void initialize() {
        if(this.vpnApi != null) {
            this.vpnApi.initialize();
        }
    }

    @Override
    public final void reconnect2(int reconnectReason) {
        if(this.vpnApi != null) {
            this.vpnApi.reconnect2(reconnectReason);
        }
    }

    @Override
    public final void startForeground(Notification notifyIcon, int notifyId) {
        if(this.vpnApi != null) {
            this.vpnApi.startForeground(notifyIcon, notifyId);
        }
    }

    /**
     * The argument is forwarded as the profile UUID that OpenVpnApi.startVpn looks up.
     */
    @Override
    public final void startVpn(String region) {
        if(this.vpnApi != null) {
            this.vpnApi.startVpn(region);
        }
    }


    @Override
    public final void stopVpn(String profileUUID) {
        if(this.vpnApi != null) {
            this.vpnApi.stopVpn(profileUUID);
        }
    }

    @Override
    public final void bindVpnService() {
        if(this.vpnApi != null) {
            this.vpnApi.bindVpnService();
        }
    }

    @Override
    public final VpnSessionInfo getLastSession() { return this.vpnApi != null?this.vpnApi.getLastSession():null; }

    @Override
    public final VpnSessionInfo createSession(String config, String name, UUID uuid, double downloadLimit, double uploadLimit) {
        return this.vpnApi != null?this.vpnApi.createSession(config, name, uuid, downloadLimit, uploadLimit):null;
    }

    @Override
    public final void setCredentials(VpnSessionInfo session, String username, String password) {
        if(this.vpnApi != null) {
            this.vpnApi.setCredentials(session, username, password);
        }
    }

    @Override
    public final void setTemporarySession(VpnSessionInfo session) {
        if(this.vpnApi != null) {
            this.vpnApi.setTemporarySession(session);
        }
    }

    @Override
    public final OvpnConfig fetchConfig(String regionId, int connectReason) {
        return this.regionApi != null?this.regionApi.fetchConfig(regionId, connectReason):null;
    }

    @Override
    public final void prefetchConfig(String regionId, int connectReason) {
        if(this.regionApi != null) {
            this.regionApi.prefetchConfig(regionId, connectReason);
        }
    }

    @Override
    public final void fetchConfigAsync(String regionId, int connectReason, ConnectionCallback connectionCallback) {
        if(this.regionApi != null) {
            this.regionApi.fetchConfigAsync(regionId, connectReason, connectionCallback);
        }
    }

    /**
     * Spends the discounted points of a region on the cloud (fetchConfigAsync deletes that quota)
     * and, once the cloud answers with the user's quota, tells the callback the points spent and
     * the region.
     */
    public final void requestDiscount(final String regionId, final int discountQuota, final DiscountCallback callback) {
        // discountQuota goes in as the connectReason, so DeleteQuotaFunction receives it. The
        // DiscountCallback runs only for a current answer with user info; stale answers, null info
        // and errors are dropped without notice.
        fetchConfigAsync(regionId, discountQuota, new ConnectionCallback() {
            @Override
            public void onResult(SimpleUserInfo userInfo, boolean answered) {
                // Example: after two quick calls, the first call's answer finds the second token
                // queued and gets null user info, so its DiscountCallback is never run.
                if (userInfo != null && callback != null) {
                    callback.onResult(discountQuota, regionId);
                }
            }
        });
    }

    @Override
    public final void addMessageListener(VpnCallbacks.MessageListener listener) {
        // Each listener call has the same null guard; with OpenVpnApi behind it, a second add of
        // the same kind replaces the first.
        if(this.listenerRegistry != null)
            this.listenerRegistry.addMessageListener(listener);
    }

    @Override
    public final void removeMessageListener(VpnCallbacks.MessageListener listener) {
        if(this.listenerRegistry != null)
            this.listenerRegistry.removeMessageListener(listener);
    }

    @Override
    public final void addTrafficListener(VpnCallbacks.TrafficListener listener) {
        if(this.listenerRegistry != null)
            this.listenerRegistry.addTrafficListener(listener);
    }

    @Override
    public final void removeTrafficListener(VpnCallbacks.TrafficListener listener) {
        if(this.listenerRegistry != null)
            this.listenerRegistry.removeTrafficListener(listener);
    }

    @Override
    public final void addServerInfoListener(VpnCallbacks.ServerInfoListener listener) {
        if(this.listenerRegistry != null)
            this.listenerRegistry.addServerInfoListener(listener);
    }

    @Override
    public final void removeServerInfoListener(VpnCallbacks.ServerInfoListener listener) {
        if(this.listenerRegistry != null)
            this.listenerRegistry.removeServerInfoListener(listener);
    }

    /**
     * Told the points spent on a discounted server and that server.
     */
    public interface DiscountCallback {
        void onResult(int quota, String server);
    }
}
