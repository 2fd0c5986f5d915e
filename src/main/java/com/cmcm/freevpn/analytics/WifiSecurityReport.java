package com.cmcm.freevpn.analytics;

/**
 * A Wi-Fi security scan event: the action, whether the VPN was connected, the network's result, and for a
 * finished scan its duration, risks found, download and upload speed (KB/s) and ping.
 */
public final class WifiSecurityReport extends InfocReport {
    private final byte action;
    private final boolean vpnConnected;
    private final byte result;
    private final int duration;
    private final short risks;
    private final int download;
    private final int upload;
    private final int ping;

    public WifiSecurityReport(byte action, boolean vpnConnected, byte result, int duration, short risks,
                              int download, int upload, int ping) {
        super("freevpn_wifi_security");
        this.action = action;
        this.vpnConnected = vpnConnected;
        this.result = result;
        this.duration = duration;
        this.risks = risks;
        this.download = download;
        this.upload = upload;
        this.ping = ping;
    }

    public void report() {
        post(false);
    }

    public void reportNow() {
        post(true);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"action", action, "vpn", vpnConnected, "result", result, "duration", duration,
                "risks", risks, "download", download, "upload", upload, "ping", ping};
    }
}
