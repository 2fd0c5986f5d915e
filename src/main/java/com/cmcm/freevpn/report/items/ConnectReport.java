package com.cmcm.freevpn.report.items;

import com.cmcm.freevpn.analytics.report.ConnectEventLog;

/**
 * A connect retry seen on the main screen, a row of the connect table.
 */
public final class ConnectReport extends ConnectEventLog {

    public ConnectReport(byte action, int code, int time, String region, String log, byte reason,
                         String session) {
        super(action, code, time, region, log, reason, session);
    }

    public void reportNow() {
        sendNow();
    }
}
