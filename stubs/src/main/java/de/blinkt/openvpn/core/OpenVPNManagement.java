/*
 * Stand-in for ics-openvpn's OpenVPNManagement (de.blinkt.openvpn.core, not served by any registry): the control
 * of a running engine that OpenVPNService.getManagement() hands out.
 */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /** Drops the current connection and connects again. */
    void reconnect();

    /** Ends the engine; true when one was running. */
    boolean stopVPN(boolean replaceConnection);
}
