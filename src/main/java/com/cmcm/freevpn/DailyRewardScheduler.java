/*
 * Schedules the broadcast that AlarmReceiver handles to show the daily reward notification, at
 * 20:59 today or tomorrow. It also stores the time of the last award in preferences. One shared
 * instance lives in Holder, and initServiceProcess calls schedule(257) when the VPN service
 * process starts.
 */
package com.cmcm.freevpn;

import android.app.PendingIntent;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.util.AlarmUtils;

import java.util.Calendar;

public final class DailyRewardScheduler {
    private PendingIntent alarmIntent;

    public static final class Holder {
        /**
         * Created when Holder is first accessed, not when DailyRewardScheduler itself loads.
         */
        public static DailyRewardScheduler INSTANCE = new DailyRewardScheduler();
    }

    private DailyRewardScheduler() {
    }

    public final void schedule(int type) {
        Calendar calendar = Calendar.getInstance();
        // 257 moves the date one day (86400000 ms) ahead and 258 keeps today. Any other code
        // returns without touching the alarm.
        switch (type) {
            case 257:
                calendar.setTimeInMillis(System.currentTimeMillis() + 86400000L);
                break;
            case 258:
                calendar.setTimeInMillis(System.currentTimeMillis());
                break;
            default:
                return;
        }
        // Only the hour and minute are set, so seconds and milliseconds keep their current values.
        // A 258 call at 10:15:30 gives today at 20:59:30. A 258 call made after 20:59 yields a
        // time that has already passed.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 59);
        Intent myIntent = new Intent(FreeVPNApplication.getInstance(), AlarmReceiver.class);
        myIntent.setAction("com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION");
        // Request code 0 with the same action and receiver yields the same PendingIntent each
        // time, and FLAG_UPDATE_CURRENT refreshes its intent. Cancelling and then setting
        // therefore replaces any alarm set earlier, and failures in either step are ignored.
        this.alarmIntent = PendingIntent.getBroadcast(FreeVPNApplication.getInstance(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            AlarmUtils.cancelAlarm(FreeVPNApplication.getInstance(), this.alarmIntent);
            AlarmUtils.setAlarm(FreeVPNApplication.getInstance(), calendar.getTimeInMillis(), this.alarmIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when no award time has ever been stored.
     */
    public static Long getLastAwardTime() {
        return PrefManager.getInstance().getLong("last_award_time", 0L);
    }

    public static void setLastAwardTime(Long lastAwardTime) {
        // A null argument throws NullPointerException when it is unboxed.
        PrefManager.getInstance().putLong("last_award_time", lastAwardTime.longValue());
    }
}
