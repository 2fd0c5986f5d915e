package com.cmcm.freevpn.advertise;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.provider.FacebookAdProvider;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.cmcm.freevpn.util.AlarmUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import java.util.Calendar;

public class VpnAdRequestScheduler extends CmsBaseReceiver {
    private static PendingIntent pendingIntent = null;
    private static boolean rescheduleFlag = true;
    private static long lastCheckTime = 0;
    private static int slotIndex = -1;
    private static int randomDelaySec = -1;
    boolean registered = false;

    private String quietHoursRange = "0, 6";

    static void scheduleNextAd(Context context) {
        if (context == null) {
            return;
        }
        long interval = 1000 * 60 * 60;
        long now = Calendar.getInstance().getTimeInMillis();
        long currentHour = now - now % (1000 * 60 * 60);
        currentHour += 1000 * 60 * 60;
        long triggerTime = 0;
        if (FacebookAdProvider.isFacebookInstalled()) {
            long time = currentHour;
            if (randomDelaySec > 0) {
                time += randomDelaySec * 1000;
            } else {
                if (slotIndex < 0) {
                    slotIndex = DeviceInfo2.getAndroidIdLastDigit(FreeVPNApplication.getInstance());
                }
                if (slotIndex < 0) {
                    slotIndex = 0;
                }
                int start = slotIndex * 225;
                int end = (slotIndex + 1) * 225;
                double random = Math.random();
                randomDelaySec = start + (int) (random * 225);
                if (randomDelaySec > end) {
                    randomDelaySec = end;
                }
                time += randomDelaySec * 1000;
            }
            triggerTime = time;
        } else {
            interval = (interval > (1000 * 60 * 15)) ? (1000 * 60 * 15) : interval;
            now = Calendar.getInstance().getTimeInMillis();
            triggerTime = currentHour + (interval - now % interval) + now;
        }
        pendingIntent = PendingIntent.getBroadcast(
                context, 0,
                new Intent("com.cmcm.freevpn.ad.schedule"),
                PendingIntent.FLAG_ONE_SHOT);
        try {
            AlarmUtils.setAlarm(context, AlarmManager.RTC, triggerTime, pendingIntent);
        } catch(Throwable e) {

        }
    }

    public static void cancelSchedule(Context context) {
        if (context == null) {
            return;
        }
        if (pendingIntent != null){
            try {
                AlarmUtils.cancelAlarm(context , pendingIntent);
            } catch (Exception e) {

            }
        }
    }

    public static void restartSchedule(Context context) {
        scheduleNextAd(context);
        try {
            rescheduleFlag = true;
            requestAd();
        } catch (Exception e) {

        }
    }

    private int[] getQuietHours() {
        int begin = 0;
        int end = 6;
        int[] result = new int[]{begin, end};
        String quietHoursStr = quietHoursRange;
        if (!TextUtils.isEmpty(quietHoursStr)) {
            String[] split = quietHoursStr.split(",");
            int i = 0;
            for (String mSplit : split) {
                if (i >= 2) break;
                try {
                    result[i++] = Integer.parseInt(mSplit);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    @Override
    public final void handleAction(Context context, Intent intent) {
        scheduleNextAd(context);
        AutoConnectHelper.refresh();
        if (AutoConnectHelper.isEnabled()) {
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int[] quietHoursRange = getQuietHours();
            if (currentHour < quietHoursRange[0] || currentHour > quietHoursRange[1]) {
                //not quiet hours
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        if (action.equalsIgnoreCase("com.cmcm.freevpn.ad.schedule")) {
                            rescheduleFlag = true;
                            requestAd();
                        }
                    }
                }
            }
        }
    }

    public static synchronized void requestAd() {
        AutoConnectHelper.refresh();
        if (AutoConnectHelper.isEnabled()) {
            try {
                Context context  = FreeVPNApplication.getInstance();
                AdPriorityConfig.isAdTypeDisabled(8);
                VpnAdLoader loader = new VpnAdLoader(8, (AdEventListener) null);
                loader.context = context;
                loader.loadAd(true);
            } catch (Exception e) {

            }
        }
    }

    public static synchronized void requestAdThrottled() {
        long now = System.currentTimeMillis();
        long threshold = 1000 * 60 * 10;
        if (now - lastCheckTime > threshold) {
            requestAd();
            lastCheckTime = now;
        }
    }

}
