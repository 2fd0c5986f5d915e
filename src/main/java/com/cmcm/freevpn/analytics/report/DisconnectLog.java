package com.cmcm.freevpn.analytics.report;

import android.content.Context;

import com.cmcm.freevpn.analytics.InfocReport;
import com.cmcm.freevpn.util.NetworkUtil;

/**
 * A finished VPN session: protocol (1 TCP, 2 UDP), region, server, network type, bytes up and down, its
 * length in ms, why it ended (DisconnectReason's codes), the points discount, and its session id.
 */
public final class DisconnectLog extends InfocReport {
    final byte reason;
    private final byte protocol;
    private final String region;
    private final String server;
    private final byte network;
    private final int upload;
    private final int download;
    private final int duration;
    private final short discount;
    public String sessionId;

    public DisconnectLog(byte protocol, String region, String server, byte network, int upload, int download,
                         int duration, byte reason, short discount) {
        super("freevpn_disconnect");
        this.protocol = protocol;
        this.region = region;
        this.server = server;
        this.network = network;
        this.upload = upload;
        this.download = download;
        this.duration = duration;
        this.reason = reason;
        this.discount = discount;
    }

    public void send() {
        post(false);
    }

    /**
     * NetworkUtil's network type: 0 unknown, 1 Wi-Fi, 2 3G, 3 2G, 4 none, 5 4G.
     */
    public static byte getNetworkType(Context context) {
        return (byte) NetworkUtil.getNetworkType(context);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"protocol", protocol, "region", region, "server", server, "network", network,
                "upload", upload, "download", download, "duration", duration, "reason", reason,
                "discount", discount, "session", sessionId};
    }
}
