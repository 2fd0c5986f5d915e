package com.cmcm.freevpn.service;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Whether this process's VPN engine runs: from the start of a connection until it is back to not
 * connected.
 */
public final class VpnServiceStatus {
    private VpnServiceStatus() {
    }

    public static boolean isRunning() {
        return VpnStatus.isVPNActive();
    }
}
