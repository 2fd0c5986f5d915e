/*
 * Shared instance obtained through an AdStatsCallback holder. It records its class-load time as
 * the app start time that UnknownWifiCheck uses for its 30 s grace period. It holds a package name
 * to compare against the app's own, cancels notification ids 1008 and 1007, and posts a new
 * UnknownWifiCheck onto AsyncWorkerThread for each check() call.
 */
package com.cmcm.freevpn.wifi;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmsecurity.essential.util.AdStatsCallback;

public final class UnknownWifiNotifier {

    /**
     * Time when this class was loaded.
     */
    static final long appStartTime = System.currentTimeMillis();

    /**
     * Package name compared in {@link #isPackageNameMatch()}.
     */
    public String processName = "";

    /**
     * create() builds the instance that getInstance() returns through instanceHolder.get().
     */
    private static final AdStatsCallback<UnknownWifiNotifier> instanceHolder = new AdStatsCallback() {
        @Override
        protected final Object create() {
            return new UnknownWifiNotifier();
        }
    };

    protected UnknownWifiNotifier() {

    }

    public static UnknownWifiNotifier getInstance() {
        return instanceHolder.get();
    }

    /**
     * Cancels the same two ids that UnknownWifiCheck may show, 1008 for secure and 1007 for
     * insecure networks.
     */
    public static void resetNotifications() {
        StatsReporter.getInstance();
        StatsReporter.cancel(1008);
        StatsReporter.getInstance();
        StatsReporter.cancel(1007);
    }

    /**
     * When this returns true, UnknownWifiCheck suppresses its notification. processName starts as
     * "" until it is assigned.
     */
    public final boolean isPackageNameMatch() {
        return processName.equals(FreeVPNApplication.getInstance().getPackageName());
    }

    /**
     * Runs the unknown Wi-Fi check (UnknownWifiCheck) on the worker thread.
     */
    public final void check() {
        AsyncWorkerThread.getInstance().post(new UnknownWifiCheck(this));
    }

}
