/*
 * Schedules and handles app alarms that arrive as broadcasts. scheduleImageCacheClear and
 * schedulePromote set RTC_WAKEUP alarms through AlarmUtils, using fixed request codes 1001 and
 * 1002 so that each call replaces its own earlier alarm. handleAction dispatches the incoming
 * intent by its action string and, through CmsBaseReceiver, runs on the shared background worker
 * thread. The cache-clear branch reschedules from its finally block, so each clear sets up the
 * next one. The next clear time is kept in preferences, so a later call can reuse a time that is
 * still in the future.
 */
package com.cmcm.freevpn.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.feature.FeatureTracker;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.location.LocationService;
import com.cmcm.freevpn.promote.PromoteService;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.AlarmUtils;
import com.cmcm.freevpn.util.DailySignInHelper;
import com.cmcm.freevpn.util.DateUtil;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmsecurity.essential.config.RemoteConfig;

import java.util.Date;

public class AlarmReceiver extends CmsBaseReceiver {

    /**
     * A stored time still in the future is reused; otherwise the alarm moves one day ahead. For
     * example, a stored 0 becomes now + 86400000 ms (24 h). The same action and request code with
     * FLAG_UPDATE_CURRENT make a repeat call replace the pending alarm rather than add a second
     * one.
     */
    public static void scheduleImageCacheClear(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                1001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long clearTime = PrefManager.getInstance().getLong(
                "next_clear_image_cache_time", 0L);
        if (clearTime < System.currentTimeMillis()) {
            clearTime = System.currentTimeMillis() + 86400000L;
        }
        try {
            AlarmUtils.setAlarm(context, AlarmManager.RTC_WAKEUP, clearTime,
                    pendingIntent);
            // The time is persisted only after setAlarm returns normally, so a failed schedule
            // leaves the old value and the next call recomputes it.
            PrefManager.getInstance().putLong(
                    "next_clear_image_cache_time", clearTime);
        } catch (Exception cause) {
            // ignore
        }
    }

    /**
     * timeInMs is an absolute wall-clock trigger time. Extras do not count when PendingIntents are
     * compared, so a later call with another promote_id replaces both the pending alarm and its
     * extra.
     */
    public static void schedulePromote(Context context, long timeInMs, int promoteId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.cmcm.freevpn.intent.SHOW_PROMOTE");
        intent.putExtra("promote_id", promoteId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmUtils.setAlarm(context, AlarmManager.RTC_WAKEUP, timeInMs,
                pendingIntent);
    }

    @Override
    public final void handleAction(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION".equals(action)) {
                try {
                    DailyRewardScheduler rewardScheduler = DailyRewardScheduler.Holder.INSTANCE;
                    Date date = new Date(System.currentTimeMillis());
                    Date award = new Date(rewardScheduler.getLastAwardTime());
                    Date signIn = DailySignInHelper.getLastSignInDate();

                    // The reminder needs both conditions: the last award was yesterday and the
                    // last sign-in is not today.
                    boolean showReminder = DateUtil.isYesterday(award, date)
                            && !DateUtil.isSameDay(signIn, date);

                    // The reminder switch counts as on when it was never set. The show time is
                    // written only when the notification is actually shown.
                    if (PrefManager.getInstance().getBoolean(
                            "daily_sign_in_reminder_switch", true) && showReminder) {
                        StatsReporter.getInstance().showNotification(null,
                                1002);
                        Long currentTime = System.currentTimeMillis();
                        PrefManager.getInstance().putLong(
                                "last_award_noti_show_time", currentTime);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // LocationService starts on every daily-reward alarm, whether or not the reminder
                // was shown and even after an exception above.
                context.startService(new Intent(context, LocationService.class));
        } else if ("com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE".equals(action)) {
            try {
                // Glide requires clearDiskCache to run off the main thread, which the worker
                // thread satisfies.
                Glide.get(context.getApplicationContext()).clearDiskCache();
            } catch (Exception e) {
                // ignore
            } finally {
                // Runs even if the clear throws. When the alarm fires, the stored time is normally
                // already past, so the next alarm lands one day from now.
                scheduleImageCacheClear(context);
            }
        } else if ("com.cmcm.freevpn.intent.SHOW_PROMOTE".equals(action)) {
            // -1 marks a missing extra, so an intent without promote_id shows nothing.
            int n = intent.getIntExtra("promote_id", -1);
            if (n != -1) {
                PromoteService.showPromote(context, n);
            }
        } else if ("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI".equals(action)) {
            FeatureTracker.track();
            if (RemoteConfig.getBoolean("cm_vpn",
                    "enable_noti_user_pull_back", true)) {
                // The pull-back notification 1010 appears only if the remote flag, which defaults
                // to true, is on and connectionState is anything other than 7.
                if (ConnectionInfoManager.getInstance().connectionState
                        != 7) {
                    StatsReporter.getInstance().showNotification(null, 1010);
                }
            }
        } else if ("com.cmcm.freevpn.intent.NOTI_CANCEL_INTENT".equals(action)) {
            // When the id extra is missing, id 0 is passed.
            StatsReporter.getInstance().cancelNotification(intent.getIntExtra("com.cmcm.freevpn.intent.CANCEL_NOTI_ID_KEY",
                    0));
        }
    }

}
