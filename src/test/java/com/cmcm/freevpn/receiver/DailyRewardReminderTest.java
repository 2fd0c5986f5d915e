package com.cmcm.freevpn.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.location.LocationService;
import com.cmcm.freevpn.pref.PrefManager;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardReminderTest {
    private static final String ACTION = "com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION";

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * J40: the VPN process's start sets the reminder for tomorrow at 20:59, a clock change sets it for today; when it
     * goes off for a person who checked in yesterday and not yet today, notification 1002 asks them to check in,
     * its time is stored, and the location lookup starts.
     */
    @Test
    public void reminderAlarmPostsTheCheckInNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AppHost.deliverServices();
        assertEquals(at2059(1), minute(reminder(alarms).triggerAtTime));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppHost.waitFor(() -> minute(reminder(alarms).triggerAtTime) == at2059(0), 5000);

        long yesterday = System.currentTimeMillis() - 24L * 3600L * 1000L;
        DailyRewardScheduler.setLastAwardTime(yesterday);
        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(-1)) + "\",\"signin_days\":1}");
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(reminder(alarms));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the receiver's work runs on its worker thread; the service start it asks for stays recorded
        long end = System.currentTimeMillis() + 5000L;
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Notification reminder = shadowOf(notifications).getNotification(1002);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.noti_1002_title), shadowOf(reminder).getContentTitle().toString());
        assertTrue(PrefManager.getInstance().getLong("last_award_noti_show_time", 0L) >= before);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    /** J40: no reminder once today's check-in is made, nor with the reminder switched off in the settings. */
    @Test
    public void noReminderAfterTodaysCheckInOrWithTheSwitchOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarm = new Intent(ACTION);
        DailyRewardScheduler.setLastAwardTime(System.currentTimeMillis() - 24L * 3600L * 1000L);
        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(0)) + "\",\"signin_days\":2}");
        new AlarmReceiver().handleAction(app, alarm);
        assertNull(shadowOf(notifications).getNotification(1002));

        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(-1)) + "\",\"signin_days\":1}");
        PrefManager.getInstance().putBoolean("daily_sign_in_reminder_switch", false);
        new AlarmReceiver().handleAction(app, alarm);
        assertNull(shadowOf(notifications).getNotification(1002));
        PrefManager.getInstance().putBoolean("daily_sign_in_reminder_switch", true);
        new AlarmReceiver().handleAction(app, alarm);
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }

    private static ShadowAlarmManager.ScheduledAlarm reminder(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no reminder alarm");
    }

    private static Calendar day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar;
    }

    private static long minute(long millis) {
        return millis / 60000L * 60000L;
    }

    /** 20:59 of the day offset days from today, to the minute. */
    private static long at2059(int offset) {
        Calendar calendar = day(offset);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 59);
        return minute(calendar.getTimeInMillis());
    }
}
