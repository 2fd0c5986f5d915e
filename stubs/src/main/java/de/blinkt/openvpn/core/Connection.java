/*
 * Stand-in for ics-openvpn's Connection (de.blinkt.openvpn.core, not served by any registry): one remote of a
 * profile, as a "remote" line of the config names it.
 */
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;

    public Connection(String serverName, String serverPort, boolean useUdp) {
        mServerName = serverName;
        mServerPort = serverPort;
        mUseUdp = useUdp;
    }
}
