package com.cmcm.freevpn.analytics.events;

import com.cmcm.freevpn.analytics.report.ConnectEventLog;

/**
 * The internet check before a connect: its step, error code (0 when it passed), ms taken and region, a row
 * of the connect table.
 */
public final class ConnectivityReport extends ConnectEventLog {

    public ConnectivityReport(byte action, int code, int time, String region) {
        super(action, code, time, region);
    }

    public void report() {
        send();
    }
}
