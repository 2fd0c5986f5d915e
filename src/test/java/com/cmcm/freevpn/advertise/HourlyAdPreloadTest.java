/*
 * Robolectric test of the hourly ad schedule. It sets the default time zone so the local hour is
 * noon, installs the two packages the ad providers look for, and turns auto-connect on for one
 * app. It then starts ConnectionService with a disconnect intent, finds the alarm with the ad
 * schedule action and fires it. Last, it waits for provider 29's type-8 cache to hold an ad.
 */
package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.advertise.provider.AdProviderCallback;
import com.cmcm.freevpn.advertise.provider.ProviderFactory;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HourlyAdPreloadTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * With auto-connect on, a disconnect registers the hourly ad schedule; its alarm's broadcast, outside the
     * quiet hours, preloads an auto-connect ad (type 8) into the cache.
     */
    @Test
    public void scheduleAlarmPreloadsTheAutoConnectAd() throws Exception {
        // A time zone where it is now noon, outside the quiet hours 0-6.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, a UTC hour of 20 gives -8 and a UTC hour of 3 gives +9; either way the
        // zone's local hour is 12.
        int offset = 12 - utcHour;
        // %+03d always writes a sign and two digits, so -8 becomes GMT-08:00 and 9 becomes
        // GMT+09:00; setDefault changes the zone for the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.google.android.webview", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.example.browser");

        // the application's own binds first
        shadowOf(Looper.getMainLooper()).idle();
        app.startService(ConnectionService.createDisconnectIntent(app, 1));
        AppHost.deliverServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is found by its saved intent's action; if none matches, null stays for the
        // assert to report.
        PendingIntent schedule = alarms.getScheduledAlarms().stream().map(alarm -> alarm.operation)
                .filter(operation -> "com.cmcm.freevpn.ad.schedule".equals(shadowOf(operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
        assertNotNull(schedule);
        AdProviderCallback cache = ProviderFactory.getProvider(29, 8);
        // Sending the PendingIntent delivers its broadcast at once, without waiting for the alarm
        // time.
        schedule.send();
        AppHost.waitFor(() -> cache.hasAd(8), 10000);
    }
}
