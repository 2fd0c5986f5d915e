/*
 * Declares paired add and remove methods for each of the three listener types nested in
 * VpnCallbacks, so one object can manage traffic, message and server-info subscribers.
 */
package com.cmcm.freevpn.vpnservice;

public interface ListenerRegistry {
    void addTrafficListener(final VpnCallbacks.TrafficListener trafficListener);

    void addMessageListener(final VpnCallbacks.MessageListener messageListener);

    void addServerInfoListener(final VpnCallbacks.ServerInfoListener serverInfoListener);

    void removeTrafficListener(final VpnCallbacks.TrafficListener trafficListener);

    void removeMessageListener(final VpnCallbacks.MessageListener messageListener);

    void removeServerInfoListener(final VpnCallbacks.ServerInfoListener serverInfoListener);
}
