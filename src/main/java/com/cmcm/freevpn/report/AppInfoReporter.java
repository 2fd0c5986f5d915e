package com.cmcm.freevpn.report;

import com.cmcm.freevpn.analytics.InfocReport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When remote config asks for it, a session's region is marked pending on connect and reported once the
 * session ends.
 */
public final class AppInfoReporter extends InfocReport {
    private static final AppInfoReporter INSTANCE = new AppInfoReporter();

    public final AtomicBoolean pending = new AtomicBoolean(false);
    public volatile String regionId;

    private AppInfoReporter() {
        super("freevpn_app_info");
    }

    public static AppInfoReporter getInstance() {
        return INSTANCE;
    }

    public void onDisconnected() {
        if (pending.getAndSet(false)) {
            post(false);
        }
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"region", regionId};
    }
}
