package com.cmcm.freevpn.vpnservice.listener;

/**
 * Told about the VPN connection: ConnectionInfoManager tells its listeners in the service process,
 * VpnServiceManager (through VpnStatusNotifier) those in the other processes.
 */
public interface VpnStatusListener {

    /**
     * state and previousState are ConnectionStates codes; message is the state log.
     */
    void onStatusChanged(int state, int previousState, String message);

    /**
     * The traffic counters or the server info changed, or the service became ready.
     */
    void onServerUpdate();
}
