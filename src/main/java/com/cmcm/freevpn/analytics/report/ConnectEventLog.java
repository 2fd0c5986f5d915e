package com.cmcm.freevpn.analytics.report;

import com.cmcm.freevpn.analytics.InfocReport;

/**
 * A connect attempt: its step or result, the error code, the ms it took, the region, the engine's failure
 * log, the network type (or a reason the caller gives in its place) and the session it belongs to.
 */
public class ConnectEventLog extends InfocReport {
    private final byte action;
    private final int code;
    private final int time;
    private final String region;
    private final String log;
    private final byte network;
    private final String session;

    public ConnectEventLog(byte action, int code, int time, String region) {
        this(action, code, time, region, "", (byte) 0, "");
    }

    public ConnectEventLog(byte action, int code, int time, String region, String log, byte network,
                           String session) {
        super("freevpn_connect");
        this.action = action;
        this.code = code;
        this.time = time;
        this.region = region;
        this.log = log;
        this.network = network;
        this.session = session;
    }

    public final void send() {
        post(false);
    }

    public final void sendNow() {
        post(true);
    }

    @Override
    protected final Object[] columns() {
        return new Object[]{"action", action, "code", code, "time", time, "region", region, "log", log,
                "network", network, "session", session};
    }
}
