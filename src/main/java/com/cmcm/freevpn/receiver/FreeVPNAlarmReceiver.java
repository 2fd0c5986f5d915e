/*
 * Drives the alarm that triggers an ad load. scheduleAdRequest builds a request-code-1003
 * REQUEST_AD PendingIntent, sets it through AlarmUtils and caches it in sPendingAdIntent, and
 * cancelAdRequest cancels that same intent. When the alarm fires, handleAction runs on the worker
 * thread and asks ConnectedInterstitialHelper to load an ad if allowed.
 */
package com.cmcm.freevpn.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.advertise.ConnectedInterstitialHelper;
import com.cmcm.freevpn.util.AlarmUtils;

/**
 * @description cm free vpn 接收alarm， 比如用来重新load ad
 */
public class FreeVPNAlarmReceiver extends CmsBaseReceiver {

    /**
     * Only scheduleAdRequest sets this. In a fresh process it is null, and cancelAdRequest then
     * looks up any existing matching PendingIntent to cancel.
     */
    private static PendingIntent sPendingAdIntent;

    @Override
    public final void handleAction(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.cmcm.freevpn.intent.REQUEST_AD".equals(action)) {
            ConnectedInterstitialHelper.getInstance().loadAdIfAllowed();
        }
    }

    /**
     * interval is used directly as the RTC_WAKEUP trigger time, so it must be an absolute
     * wall-clock time in ms, not a delay.
     */
    public static void scheduleAdRequest(Context context, long interval) {
        Intent intent = new Intent(context, FreeVPNAlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.REQUEST_AD");

        sPendingAdIntent = PendingIntent.getBroadcast(context, 1003,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmUtils.setAlarm(
                context,
                AlarmManager.RTC_WAKEUP,
                interval,
                sPendingAdIntent);
    }

    public static void cancelAdRequest(Context context) {
        if (sPendingAdIntent == null) {
            Intent intent = new Intent(context, FreeVPNAlarmReceiver.class);
            intent.setAction("com.cmcm.freevpn.intent.REQUEST_AD");
            // The rebuilt intent has the same component, action and request code as in
            // scheduleAdRequest, so it matches. FLAG_NO_CREATE returns null when no such
            // PendingIntent exists, and then nothing is cancelled.
            sPendingAdIntent = PendingIntent.getBroadcast(context, 1003,
                    intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (sPendingAdIntent != null) {
            AlarmUtils.cancelAlarm(context, sPendingAdIntent);
            // Clearing the field makes the next cancel look the intent up again instead of reusing
            // a cancelled one.
            sPendingAdIntent = null;
        }
    }
}
