/*
 * Tests auto-connect in two phases over a single app launch. Usage-stats access is granted, one
 * region is served on the local VPN endpoint and WhatsApp is put on the auto-connect list. In the
 * first phase VPN consent is not yet given, so a WhatsApp foreground event must open the main
 * screen and leave currentConnection null. In the second phase consent is given, Notes comes to
 * the front and then WhatsApp again, which must end in a connection and notification 1005. The
 * Notes event sits between the two WhatsApp events so that WhatsApp comes to the front anew.
 */
package com.cmcm.freevpn.vpnservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectRunTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * With auto-connect on for WhatsApp, the monitor that FreeVPNService runs sees WhatsApp come to the front:
     * without the VPN consent the main screen opens to ask for it (entry 50); with it, after another app has been
     * in front unnoticed, WhatsApp's next turn connects the VPN (source 14) with its notification.
     */
    @Test
    public void enabledAppComingToTheFrontConnects() throws Exception {
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnEndpoint().getLocalPort());
        AppHost.installApp("com.whatsapp", "WhatsApp", true, false);
        AppHost.installApp("com.example.notes", "Notes", true, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().pause().stop();
        // Waits until the app has stored a current region from the server, so that the later
        // connection has a region to use.
        AppHost.waitFor(() -> !PrefManager.getInstance().getCurrentRegionJson().isEmpty(), 20000);
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.whatsapp");
        // Draining every activity the launch started makes the next started activity the one
        // caused by the foreground event, not a leftover from setup.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the launch opened
        }

        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // A one-element array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        AppHost.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        assertEquals(MainActivityPagerSlidingTab.class.getName(), opened[0].getComponent().getClassName());
        // The getIntExtra default here is 0, so an intent opened without entry_from fails this
        // check.
        assertEquals(50, opened[0].getIntExtra("entry_from", 0));
        assertNull(ConnectionInfoManager.getInstance().currentConnection);

        // From this point prepare reports consent as given, so the next trigger can connect
        // instead of asking for consent.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(usage).addEvent("com.example.notes", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Allows 2.5 s of real time for the monitor to see Notes in front, then runs
        // AppHost.deliverServices. The null check shows that Notes, which is not on the list,
        // starts no connection.
        Thread.sleep(2500);
        AppHost.deliverServices();
        assertNull(ConnectionInfoManager.getInstance().currentConnection);
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // This is WhatsApp's second turn in front, after Notes, and this time consent is in place.
        AppHost.waitFor(() -> ConnectionInfoManager.getInstance().connectionState == 7, 20000);
        assertEquals(14, ConnectionInfoManager.getInstance().currentConnection.category);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1005));
    }
}
