package com.cmcm.freevpn.vpnservice.service;

/**
 * The last connect the user or auto-connect asked for (ConnectionService.startConnection), which
 * ConnectionInfoManager repeats on a reconnect. connectType is the server type; discountQuota the
 * points the region costs.
 */
public final class ConnectProfile {
    public long createdAt;
    public String regionId;
    public int connectType;
    public int discountQuota;
    public byte scene;
    public String appName;
    public String profileName;
    /**
     * Set once the discount of this profile was requested.
     */
    public boolean reported;
}
