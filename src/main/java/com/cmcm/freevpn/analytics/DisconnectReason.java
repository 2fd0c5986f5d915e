package com.cmcm.freevpn.analytics;

import android.content.Context;

import com.cmcm.freevpn.analytics.report.DisconnectLog;

/**
 * Why a VPN session ended, by the codes Analytics.logDisconnect names (1 disconnect clicked, 2 no network,
 * ...). Connect reports record beside their result the network the device is on, which getValue gives.
 */
public final class DisconnectReason {
    public final int code;

    public DisconnectReason(int code) {
        this.code = code;
    }

    /**
     * The device's network type now, by NetworkUtil's codes (4 when there is no network).
     */
    public static byte getValue(Context context) {
        return DisconnectLog.getNetworkType(context);
    }

    public static byte getReason(Context context) {
        return getValue(context);
    }
}
