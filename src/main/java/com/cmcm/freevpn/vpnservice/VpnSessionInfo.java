/*
 * Mutable record for one VPN session: identity, region and connect-request details, traffic
 * limits, credentials and transport state.
 */
package com.cmcm.freevpn.vpnservice;

import java.util.UUID;

public final class VpnSessionInfo {
    /**
     * Package-private; OpenVpnApi stores a VpnProfile here, and setCredentials and
     * setTemporarySession act only when one is present.
     */
    Object profile = null;
    public UUID uuid;
    public String name;
    public String regionId;
    public int connectReason;
    public String connectRetryMax;
    public long timestamp;
    public boolean isVipMode;
    public int requestMode;
    public String requestRegionId;
    public double downloadLimit;
    public double uploadLimit;
    public String countryCode;
    public String password = "";
    public String username = "";
    /**
     * The server address from the region's config.
     */
    public String serverAddress;
    public boolean isTcp;
    public boolean connected;

    @Override
    public final String toString() {
        // Credentials, profile, country, server address and transport fields are left out of this
        // text.
        return "mUuid: " + this.uuid + " , mName: " + this.name + " , regionId: " + this.regionId + " , connectReason: " + this.connectReason + " , isVipMode: " + this.isVipMode + " , requestRegionId: " + this.requestRegionId + " , requestMode: " + this.requestMode + " , downloadLimit: " + this.downloadLimit + " , uploadLimit: " + this.uploadLimit;
    }
}
