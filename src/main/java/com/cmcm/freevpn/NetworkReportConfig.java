package com.cmcm.freevpn;

import com.cmsecurity.essential.config.RemoteConfig;

/**
 * Whether the VPN service records the device's network sessions (NetworkStateTracker) for the
 * connection history: the cloud setting cm_vpn/network_report_enabled, on unless it says false.
 */
public final class NetworkReportConfig {

    private NetworkReportConfig() {
    }

    public static boolean isEnabled() {
        return RemoteConfig.getBoolean("cm_vpn", "network_report_enabled", true);
    }
}
