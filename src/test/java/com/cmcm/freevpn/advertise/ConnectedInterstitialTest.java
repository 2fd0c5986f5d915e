/*
 * Robolectric tests of the interstitial shown while connected. The first test serves a one-package
 * white list and installs that app with a label and icon. It grants usage-stats access, connects,
 * and fires the REQUEST_AD alarm with the start time moved back. Foreground events then follow:
 * one for a package off the list, which must start nothing, and one for the listed package, which
 * starts InterAdActivity. The test then checks the app name shown and the impression count and
 * day. The second test checks that loadAdIfAllowed resets a count stored on the previous day.
 */
package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmsecurity.essential.storage.PrefsStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.time.Duration;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectedInterstitialTest {
    private static CloudServer server;
    private static ServerSocket vpnRemote;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        // Only this package is served as white-listed, so a foreground event for any other package
        // should show no ad.
        server.setWhiteList(Arrays.asList("com.whatsapp"));
        // Loopback socket on a free port, used as the added region's endpoint; it stays open for
        // the class.
        vpnRemote = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * A connect schedules the REQUEST_AD alarm; once the first interval has passed, the alarm loads the
     * connected interstitial (type 10), the monitor shows it over a white-listed app in front (InterAdActivity with
     * its name), and the impression is counted.
     */
    @Test
    public void alarmLoadsTheInterstitialShownOverTheAppInFront() throws Exception {
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, vpnRemote.getLocalPort());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(app.getPackageManager()).installPackage(webView);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // This label is the name InterAdActivity is checked to show below.
        whatsApp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.whatsapp", new ColorDrawable(0xff25d366));
        // Usage events can be read only while the GET_USAGE_STATS app op is allowed for this uid
        // and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowVpnService.setPrepareResult(null);

        MainActivityPagerSlidingTab activity = Robolectric.buildActivity(MainActivityPagerSlidingTab.class).setup().get();
        TextView region = activity.findViewById(R.id.start_profile);
        AppHost.waitFor(() -> region.getText().length() > 0 && PrefManager.getInstance().getUserInfo() != null, 20000);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        TextView button = activity.findViewById(R.id.connect_profle);
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);
        AppHost.waitFor(() -> button.getText().toString().equals(connected), 20000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Picks the scheduled alarm whose saved intent has the REQUEST_AD action; null if there is
        // none, which the assert below reports.
        PendingIntent requestAd = alarms.getScheduledAlarms().stream().map(alarm -> alarm.operation)
                .filter(operation -> "com.cmcm.freevpn.intent.REQUEST_AD".equals(shadowOf(operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
        assertNotNull(requestAd);
        // The first interval (15 minutes) has passed since the connect.
        PrefsStore.getInstance().putLong("connected_ad_inter_start_time", System.currentTimeMillis() - 16 * 60000L);
        // Fires the PendingIntent directly instead of advancing the alarm clock.
        requestAd.send();
        AppHost.waitFor(() -> ConnectedInterstitialHelper.getInstance().pendingAd != null, 10000);
        // Drains every start recorded so far, so the checks below see only starts caused by the
        // foreground events.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the launch and the connect opened
        }

        // an app off the served white list gets no interstitial
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("org.other", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Waiting for the stored white list means the list is in place before the null check, so
        // an absent start reflects the list and not a fetch still pending.
        AppHost.waitFor(() -> !PrefsStore.getInstance().getString("connected_white_list", "").isEmpty(), 10000);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Intent[] opened = new Intent[1];
        // Each polled intent goes into a one-slot array, so the first non-null one is kept for the
        // asserts.
        AppHost.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        assertEquals(InterAdActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("com.whatsapp", opened[0].getStringExtra("package_name"));

        ActivityController<InterAdActivity> inter = Robolectric.buildActivity(InterAdActivity.class, opened[0]).setup();
        assertEquals("WhatsApp", ((TextView) inter.get().findViewById(R.id.start_ad_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, PrefsStore.getInstance().getInt("connected_ad_impression_count"));
        // The impression day is stored as yyyy/MM/dd, so it must equal today's date in that form.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
                PrefsStore.getInstance().getString("connected_ad_last_impression_time", ""));
    }

    /** With the daily limit reached on the last impression's day, the next day's load check resets the count. */
    @Test
    public void impressionCountResetsTheDayAfterTheLastImpression() throws Exception {
        System.setProperty("connecting_app_inter.popup_limit", "1");
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // 86,400,000 ms is one day, so the stored day is yesterday's, in the same format.
        PrefsStore.getInstance().putString("connected_ad_last_impression_time",
                day.format(new Date(System.currentTimeMillis() - 86400000L)));
        // A count of 1 equals the popup limit of 1 set above.
        PrefsStore.getInstance().putInt("connected_ad_impression_count", 1);
        ConnectedInterstitialHelper.getInstance().loadAdIfAllowed();
        // Cleared straight after the call and before the asserts, so a failed assert cannot leave
        // the limit set for later tests.
        System.clearProperty("connecting_app_inter.popup_limit");
        // The stored day differs from today, so the count goes back to 0 and today's day is
        // stored.
        assertEquals(0, PrefsStore.getInstance().getInt("connected_ad_impression_count"));
        assertEquals(day.format(new Date()),
                PrefsStore.getInstance().getString("connected_ad_last_impression_time", ""));
    }
}
