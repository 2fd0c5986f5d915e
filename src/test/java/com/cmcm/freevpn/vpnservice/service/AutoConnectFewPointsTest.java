/*
 * Drives auto-connect end to end against the stub CloudServer, which offers two regions that both
 * point at the local VPN endpoint. The test installs WhatsApp, grants usage-stats access and VPN
 * consent, then launches and backgrounds the main activity so that regions load. It then selects
 * de, turns auto-connect on for WhatsApp and feeds a foreground event to UsageStatsManager. The
 * app must finish connecting, report the optimal:auto region and post notification 1011.
 */
package com.cmcm.freevpn.vpnservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.cmcm.freevpn.region.RegionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectFewPointsTest {
    /**
     * Shared by the class and set once by AppHost.server() before any test runs.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * When the chosen region costs more points than the person has, the auto-connect falls back to the
     * optimal region (source 15) and the "insufficient points" notification 1011 shows.
     */
    @Test
    public void tooFewPointsFallsBackAndNotifies() throws Exception {
        // Both regions use this one local port, so whichever region the app picks, it connects to
        // the same test endpoint.
        int port = AppHost.vpnEndpoint().getLocalPort();
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, port);
        server.addRegion("de", "Germany", "49", "DE", 1, 100000, 0, 0, port);
        AppHost.installApp("com.whatsapp", "WhatsApp", true, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With a null prepare result, VpnService.prepare reports that consent was already given,
        // so no consent screen gets in the way of the connection.
        ShadowVpnService.setPrepareResult(null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Calling setup, then pause, then stop leaves the app in the background, as it is when the
        // person has moved on to another app.
        Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().pause().stop();
        // The region list arrives from the server asynchronously, so looking up de before it
        // exists would pass null to setCurrentRegion.
        AppHost.waitFor(() -> RegionManager.getInstance().getRegionById("de") != null, 20000);
        RegionManager.getInstance().setCurrentRegion(RegionManager.getInstance().getRegionById("de"));
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        // com.whatsapp is the only package placed on the auto-connect list.
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.whatsapp");

        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A MOVE_TO_FOREGROUND event stamped with the current time is what the app reads from
        // UsageStatsManager as WhatsApp being in front.
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Waits up to 20 s for connectionState to reach 7 before reading currentConnection, which
        // could otherwise be inspected mid-connect.
        AppHost.waitFor(() -> ConnectionInfoManager.getInstance().connectionState == 7, 20000);
        assertEquals(15, ConnectionInfoManager.getInstance().currentConnection.category);
        assertEquals("optimal:auto", ConnectionInfoManager.getInstance().currentConnection.regionId);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1011));
    }
}
