/*
 * Groups the callback interfaces for traffic counts, text messages and server state changes that
 * ListenerRegistry adds and removes.
 */
package com.cmcm.freevpn.vpnservice;

public final class VpnCallbacks
{
    public interface TrafficListener
    {
        void onTraffic(final long p0, final long p1, final long p2, final long p3);
    }
    
    public interface MessageListener
    {
        void onMessage(final String p0);
    }
    
    public interface ServerInfoListener
    {
        void onStateChanged(final String p0, final String p1);
    }
}
