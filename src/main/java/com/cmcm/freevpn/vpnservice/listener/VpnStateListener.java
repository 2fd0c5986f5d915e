package com.cmcm.freevpn.vpnservice.listener;

/**
 * Both the connection and the plan: ConnectionService (which passes each on to its bound clients)
 * and MainConnectionView listen to both.
 */
public interface VpnStateListener extends VpnStatusListener, ConnectionListener {
}
