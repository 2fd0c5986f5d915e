package com.cmcm.freevpn.analytics.report;

/**
 * The engine's connect result, a row of the connect table.
 */
public final class ConnectionReport extends ConnectEventLog {

    public ConnectionReport(byte result, int code, int time, String region, String log, byte reason,
                            String session) {
        super(result, code, time, region, log, reason, session);
    }

    public void report() {
        send();
    }
}
