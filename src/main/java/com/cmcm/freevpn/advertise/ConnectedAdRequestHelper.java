/*
 * Tracks in static fields whether a connection is active and how many interstitial intervals have
 * passed, and schedules the next ad-request alarm from the interval that
 * ConnectedInterstitialHelper returns for the current count. onConnected sets the flag, reloads
 * the intervals, stores the start time and schedules the first alarm. updateCount moves to the
 * next interval and schedules again. resetConnected clears both fields and cancels the alarm.
 */
package com.cmcm.freevpn.advertise;

import android.content.Context;

import com.cmcm.freevpn.receiver.FreeVPNAlarmReceiver;
import com.cmcm.freevpn.util.AppLogger;
import com.cmsecurity.essential.storage.PrefsStore;

/**
 * Schedules the ad request alarms while connected.
 */

public final class ConnectedAdRequestHelper {

    @SuppressWarnings("UnusedDeclaration")
    private static String TAG = "ConnectedAdRequestHelper";

    private static int interCount = 0;
    private static boolean connected = false;

    public static void onConnected(Context context) {
        StringBuilder builder = new StringBuilder("setConnected, inter time:");
        builder.append(ConnectedInterstitialHelper.getInstance().getIntervalSeconds(interCount));
        AppLogger.init();

        connected = true;
        // Intervals are reloaded before the first alarm time is computed, so the first alarm uses
        // the current values.
        ConnectedInterstitialHelper.getInstance().loadIntervals();
        PrefsStore.getInstance().putLong("connected_ad_inter_start_time", System.currentTimeMillis());
        // The interval is multiplied by 60 × 1000, so it is counted in minutes, and the alarm
        // fires one minute before it ends: with 5 the alarm is 4 × 60000 = 240000 ms from now.
        long when = System.currentTimeMillis() + (ConnectedInterstitialHelper.getInstance()
                .getIntervalSeconds(interCount) - 1) * 60 * 1000;
        FreeVPNAlarmReceiver.scheduleAdRequest(context, when);
    }

    public static void updateCount(Context context) {
        StringBuilder builder = new StringBuilder("updateCound, inter time:");
        builder.append(ConnectedInterstitialHelper.getInstance().getIntervalSeconds(interCount));
        AppLogger.init();

        // The count is raised before the lookup, so each call schedules from the next interval in
        // the sequence.
        interCount++;
        long when = System.currentTimeMillis() + (ConnectedInterstitialHelper.getInstance()
                .getIntervalSeconds(interCount) - 1) * 60 * 1000;
        FreeVPNAlarmReceiver.scheduleAdRequest(context, when);
    }

    /**
     * reset the status
     */
    public static void resetConnected(Context context) {
        AppLogger.init();
        connected = false;
        // With the count back at 0, the next onConnected starts again from the first interval.
        interCount = 0;
        FreeVPNAlarmReceiver.cancelAdRequest(context);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static int getInterCount() {
        return interCount;
    }
}
