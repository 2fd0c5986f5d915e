package com.cmcm.freevpn.notify;

import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

/**
 * Tells which variant of the connection notification (id 1005) a tap on it came from, for the
 * entry report when the main screen is opened from it (entry codes 11 and 12). The variant follows
 * the connection state as ConnectionInfoManager.updateNotificationForState picks it, with the same
 * codes it keeps in notificationState: 12 connected (states 7 and 25), 10 idle (easy connect),
 * 11 while a connection is being made. The main screen asks before it acts on the tap, so the
 * state is still the one the notification showed.
 */
public final class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public static byte getReportSource() {
        int state = VpnServiceManager.getInstance().getConnectionState();
        if (state == 7 || state == 25) {
            return 12;
        }
        return ConnectionStates.isIdleState(state) ? (byte) 10 : (byte) 11;
    }
}
