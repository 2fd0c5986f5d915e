package com.cmcm.freevpn.receiver;

import static org.junit.Assert.assertEquals;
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
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import java.io.File;
import java.io.FileOutputStream;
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
    private static final long DAY = 24L * 3600L * 1000L;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /** J41: the image-cache alarm empties Glide's disk cache and sets itself for 24 hours on. */
    @Test
    public void imageCacheAlarmClearsGlidesDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        File image = new File(cache, "0123456789abcdef.0");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1024]);
        }
        AlarmReceiver.scheduleImageCacheClear(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(alarms, "com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE");
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + DAY - 60000L);

        // the alarm comes due: its time has passed
        PrefManager.getInstance().putLong("next_clear_image_cache_time", System.currentTimeMillis() - 1L);
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(alarm);
        waitOnMainLooper(() -> !image.exists()
                && PrefManager.getInstance().getLong("next_clear_image_cache_time", 0L) >= before + DAY);
        assertTrue(alarm(alarms, "com.cmcm.freevpn.intent.CLEAR_IMAGE_CACHE").triggerAtTime >= before + DAY);
    }

    /** J41: the pull-back broadcast posts notification 1010 unless the VPN is connected or the cloud turned it off. */
    @Test
    public void pullBackNotificationWhenNotConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent pullBack = new Intent("com.cmcm.freevpn.intent.USER_PULL_BACK_NOTI");
        System.setProperty("cm_vpn.enable_noti_user_pull_back", "false");
        try {
            new AlarmReceiver().handleAction(app, pullBack);
        } finally {
            System.clearProperty("cm_vpn.enable_noti_user_pull_back");
        }
        assertNull(shadowOf(notifications).getNotification(1010));
        ConnectionInfoManager.getInstance().connectionState = 7;
        new AlarmReceiver().handleAction(app, pullBack);
        assertNull(shadowOf(notifications).getNotification(1010));

        ConnectionInfoManager.getInstance().connectionState = 0;
        app.sendBroadcast(new Intent(pullBack).setComponent(new ComponentName(app, AlarmReceiver.class)));
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1010) != null);
        assertEquals(app.getString(R.string.noti_1010_title),
                shadowOf(shadowOf(notifications).getNotification(1010)).getContentTitle().toString());
    }

    /** J41: a notification's close button cancels it through the receiver. */
    @Test
    public void closeButtonCancelsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatsReporter.getInstance().showNotification(null, 1007);
        Notification shown = shadowOf(notifications).getNotification(1007);
        assertEquals(app.getString(R.string.noti_close), shown.actions[0].title.toString());

        shown.actions[0].actionIntent.send();
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1007) == null);
    }

    /**
     * J41: a promotion comes as notification 1003 once: from its alarm (promote_id), and from the configuration
     * through the background service (onPromote) for the promotion it names.
     */
    @Test
    public void promotionsShowOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.setProperty("cm_vpn_promote.title_7", "Summer offer");
        System.setProperty("cm_vpn_promote.text_7", "Points for a week");
        System.setProperty("cm_vpn_promote.title_8", "Autumn offer");
        AlarmReceiver.schedulePromote(app, System.currentTimeMillis() + 60000L, 7);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm(alarms, "com.cmcm.freevpn.intent.SHOW_PROMOTE"));
        waitOnMainLooper(() -> shadowOf(notifications).getNotification(1003) != null);
        Notification promotion = shadowOf(notifications).getNotification(1003);
        assertEquals("Summer offer", shadowOf(promotion).getContentTitle().toString());
        assertEquals("Points for a week", shadowOf(promotion).getContentText().toString());

        notifications.cancel(1003);
        new AlarmReceiver().handleAction(app, new Intent("com.cmcm.freevpn.intent.SHOW_PROMOTE").putExtra("promote_id", 7));
        assertNull(shadowOf(notifications).getNotification(1003));

        System.setProperty("cm_vpn_promote.promote_id", "8");
        FreeVPNService service = (FreeVPNService) AppHost.service(new ComponentName(app, FreeVPNService.class));
        service.onPromote();
        assertEquals("Autumn offer", shadowOf(shadowOf(notifications).getNotification(1003)).getContentTitle().toString());
    }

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
