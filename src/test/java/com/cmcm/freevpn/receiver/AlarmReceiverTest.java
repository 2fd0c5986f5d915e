/*
 * Robolectric tests drive AlarmReceiver in three ways: by firing its scheduled alarms through
 * ShadowAlarmManager, by sending broadcasts, and by calling handleAction directly. After each,
 * they check the notifications, PrefManager values, rescheduled alarms and started services that
 * result. The tests share process-wide state: PrefManager entries, system properties and
 * ConnectionInfoManager's connection state set in one step hold for the steps after it. The
 * helpers find a scheduled alarm by its intent action, compute 20:59 on a given day to the minute,
 * and pump the main looper until a condition holds. An alarm must be scheduled before it can be
 * fired, or alarm() fails the test.
 */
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.location.LocationService;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * One day in milliseconds, 86,400,000. It backdates the last award to yesterday and checks
     * that the image-cache alarm moves 24 hours ahead.
     */
    private static final long DAY = 24L * 3600L * 1000L;
    /**
     * Intent action of the daily check-in reminder alarm, matched by alarm() against the intent
     * saved in each scheduled PendingIntent.
     */
    private static final String ACTION = "com.cmcm.freevpn.intent.SHOW_DAILY_REWARD_NOTIFICATION";

    /**
     * Runs once before the class's tests, so the app's cloud calls have the stub server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The VPN process's start sets the reminder for tomorrow at 20:59, a clock change sets it for today; when it
     * goes off for a person who checked in yesterday and not yet today, notification 1002 asks them to check in,
     * its time is stored, and the location lookup starts.
     */
    @Test
    public void reminderAlarmPostsTheCheckInNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Delivering the queued service starts runs the startup that sets the reminder alarm.
        AppHost.deliverServices();
        // Trigger times are cut to the minute, because seconds taken from the current clock may
        // remain. At 10:15:30 today, the expected time is 20:59:00 tomorrow.
        assertEquals(at2059(1), minute(alarm(alarms, ACTION).triggerAtTime));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The time-change broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver's worker cancels the alarm and sets it again
        shadowOf(AsyncWorkerThread.getInstance().getLooper()).idle();
        // After the rescheduling, the same action's alarm now points at 20:59 today rather than
        // tomorrow.
        assertEquals(at2059(0), minute(alarm(alarms, ACTION).triggerAtTime));

        // Last award yesterday and last sign-in yesterday with one sign-in day: this is the state
        // in which the reminder must show.
        long yesterday = System.currentTimeMillis() - DAY;
        DailyRewardScheduler.setLastAwardTime(yesterday);
        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(-1)) + "\",\"signin_days\":1}");
        // Taken before firing, so the stored show time can be checked to come from this alarm.
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(alarm(alarms, ACTION));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the service start it asks for stays recorded
        waitOnMainLooper(() -> shadowOf(app).peekNextStartedService() != null);

        Notification reminder = shadowOf(notifications).getNotification(1002);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.noti_1002_title), shadowOf(reminder).getContentTitle().toString());
        assertTrue(PrefManager.getInstance().getLong("last_award_noti_show_time", 0L) >= before);
        // getNextStartedService removes the recorded start, whereas the earlier peek left it in
        // place for this check.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    /** No reminder once today's check-in is made, nor with the reminder switched off in the settings. */
    @Test
    public void noReminderAfterTodaysCheckInOrWithTheSwitchOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarm = new Intent(ACTION);
        // handleAction is called directly, so each check sees the notification state as soon as
        // the call returns, without pumping a looper.
        DailyRewardScheduler.setLastAwardTime(System.currentTimeMillis() - DAY);
        // A sign-in dated today, with two sign-in days, counts as today's check-in done.
        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(0)) + "\",\"signin_days\":2}");
        new AlarmReceiver().handleAction(app, alarm);
        assertNull(shadowOf(notifications).getNotification(1002));

        PrefManager.getInstance().putString("cloud_user_info", "{\"last_signin_date\":\""
                + PrefManager.formatDate(day(-1)) + "\",\"signin_days\":1}");
        // The sign-in is moved back to yesterday, so only the switch can keep the reminder away.
        PrefManager.getInstance().putBoolean("daily_sign_in_reminder_switch", false);
        new AlarmReceiver().handleAction(app, alarm);
        assertNull(shadowOf(notifications).getNotification(1002));
        // With the switch on and nothing else changed, 1002 appears, which shows the earlier
        // misses came from the check-in and the switch.
        PrefManager.getInstance().putBoolean("daily_sign_in_reminder_switch", true);
        new AlarmReceiver().handleAction(app, alarm);
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }

    /** The image-cache alarm empties Glide's disk cache and sets itself for 24 hours on. */
    @Test
    public void imageCacheAlarmClearsGlidesDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Glide's disk cache directory under the app's cache dir, filled with one 1024-byte file
        // so deletion can be observed.
        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        File image = new File(cache, "0123456789abcdef.0");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1024]);
        }
        AlarmReceiver.scheduleImageCacheClear(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(alarms, "com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE");
        // The allowed minute of slack covers time spent between scheduling and this check.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + DAY - 60000L);

        // the alarm comes due: its time has passed
        PrefManager.getInstance().putLong("next_clear_image_cache_time", System.currentTimeMillis() - 1L);
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(alarm);
        // Both the file's removal and the stored next-clear time moving a full day past the firing
        // are awaited. The work completes off the test thread.
        waitOnMainLooper(() -> !image.exists()
                && PrefManager.getInstance().getLong("next_clear_image_cache_time", 0L) >= before + DAY);
        // Re-read by action, because rescheduling replaces the alarm that was fired.
        assertTrue(alarm(alarms, "com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE").triggerAtTime >= before + DAY);
    }

    /** The pull-back broadcast posts notification 1010 unless the VPN is connected or the cloud turned it off. */
    @Test
    public void pullBackNotificationWhenNotConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent pullBack = new Intent("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI");
        // The property turns the pull-back notification off. Clearing it in finally keeps it from
        // reaching the later steps.
        System.setProperty("cm_vpn.enable_noti_user_pull_back", "false");
        try {
            new AlarmReceiver().handleAction(app, pullBack);
        } finally {
            System.clearProperty("cm_vpn.enable_noti_user_pull_back");
        }
        assertNull(shadowOf(notifications).getNotification(1010));
        // State 7 is the connected state that PickRegionTest waits for after connecting; here it
        // must suppress 1010.
        ConnectionInfoManager.getInstance().connectionState = 7;
        new AlarmReceiver().handleAction(app, pullBack);
        assertNull(shadowOf(notifications).getNotification(1010));

        ConnectionInfoManager.getInstance().connectionState = 0;
        // The explicit component sends the intent through the receiver's broadcast entry point,
        // not handleAction.
        app.sendBroadcast(new Intent(pullBack).setComponent(new ComponentName(app, AlarmReceiver.class)));
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1010) != null);
        assertEquals(app.getString(R.string.noti_1010_title),
                shadowOf(shadowOf(notifications).getNotification(1010)).getContentTitle().toString());
    }

    /** A notification's close button cancels it through the receiver. */
    @Test
    public void closeButtonCancelsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null first argument is accepted; only notification 1007 and its first action are
        // checked.
        StatsReporter.getInstance().showNotification(null, 1007);
        Notification shown = shadowOf(notifications).getNotification(1007);
        assertEquals(app.getString(R.string.noti_close), shown.actions[0].title.toString());

        // Sending the close action's PendingIntent reaches the receiver by broadcast, so the
        // cancel shows up only after the looper runs.
        shown.actions[0].actionIntent.send();
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1007) == null);
    }

    /**
     * A promotion comes as notification 1003 once: from its alarm (promote_id), and from the configuration
     * through the background service (onPromote) for the promotion it names.
     */
    @Test
    public void promotionsShowOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and text of promotion 7 and the title of promotion 8 are read from these
        // properties.
        System.setProperty("cm_vpn_promote.title_7", "Summer offer");
        System.setProperty("cm_vpn_promote.text_7", "Points for a week");
        System.setProperty("cm_vpn_promote.title_8", "Autumn offer");
        // Scheduled a minute ahead but fired at once, so nothing waits for the clock.
        AlarmReceiver.schedulePromote(app, System.currentTimeMillis() + 60000L, 7);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm(alarms, "com.cmcm.freevpn.intent.SHOW_PROMOTE"));
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1003) != null);
        Notification promotion = shadowOf(notifications).getNotification(1003);
        assertEquals("Summer offer", shadowOf(promotion).getContentTitle().toString());
        assertEquals("Points for a week", shadowOf(promotion).getContentText().toString());

        notifications.cancel(1003);
        // The same id again, after the notification was cancelled, posts nothing, which shows
        // promotion 7 is shown only once.
        new AlarmReceiver().handleAction(app, new Intent("com.cmcm.freevpn.intent.SHOW_PROMOTE").putExtra("promote_id", 7));
        assertNull(shadowOf(notifications).getNotification(1003));

        // Promotion 8 has not been shown, so onPromote posts it under the same id 1003 with its
        // own title.
        System.setProperty("cm_vpn_promote.promote_id", "8");
        FreeVPNService service = (FreeVPNService) AppHost.service(new ComponentName(app, FreeVPNService.class));
        service.onPromote();
        assertEquals("Autumn offer", shadowOf(shadowOf(notifications).getNotification(1003)).getContentTitle().toString());
    }

    /**
     * Now, moved by offset days with the time of day kept; -1 is yesterday.
     */
    private static Calendar day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar;
    }

    /**
     * Rounds down to a whole minute: 125,999 ms gives 120,000 ms.
     */
    private static long minute(long millis) {
        return millis / 60000L * 60000L;
    }

    /** 20:59 of the day offset days from today, to the minute. */
    private static long at2059(int offset) {
        // Seconds and milliseconds still carry the current clock's values until minute() drops
        // them.
        Calendar calendar = day(offset);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 59);
        return minute(calendar.getTimeInMillis());
    }
    /**
     * Returns the first scheduled alarm whose saved intent has this action. A missing alarm fails
     * the test with the action named.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(AlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /** Lets broadcasts reach the receiver (main looper) and its worker thread finish, until the condition holds. */
    private static void waitOnMainLooper(BooleanSupplier condition) throws Exception {
        // Five-second deadline with 20 ms sleeps. The sleeps give the worker thread, which runs on
        // its own, time to finish between looper runs.
        long end = System.currentTimeMillis() + 5000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
