package com.cmcm.freevpn;

/**
 * What ConnectionService tells its bound clients about the connection: a state change (new state,
 * the state before it, and the state log) and a refresh of the traffic and server info.
 */
interface IVpnStateCallback {
    void onStateChanged(int state, int previousState, String message);

    void onInfoUpdated();
}
