/*
 * Declares the VPN engine operations the app drives: setup, binding to the service and keeping it
 * in the foreground, starting, stopping and reconnecting, and building sessions from config text.
 * Sessions can also be given credentials and be handed over as a temporary profile.
 */
package com.cmcm.freevpn.vpnservice;

import android.app.Notification;

import java.util.UUID;

public interface IVPNApi
{
    void initialize();

    void reconnect2(int connectReason);

    void startForeground(Notification notification, int id);

    void startVpn(String profileUUID);

    void stopVpn(String profileUUID);

    void bindVpnService();

    VpnSessionInfo getLastSession();

    VpnSessionInfo createSession(String config, String configRegionName, UUID uuid, double downloadLimit, double uploadLimit);

    void setCredentials(VpnSessionInfo session, String username, String password);

    void setTemporarySession(VpnSessionInfo session);
}
