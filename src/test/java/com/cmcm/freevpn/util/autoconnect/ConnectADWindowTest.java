/*
 * Runs auto-connect end to end under Robolectric and checks the overlay window it adds. Setup adds
 * a region, installs two apps, grants usage access and VPN consent, lets the main activity fetch a
 * region, and then turns auto-connect on for one package. A foreground usage event for that
 * package starts the flow. The test finds the overlay among the window manager's views, then waits
 * in order for the hide button, the ad, the icon's opened margin and the connected status before
 * hiding it. A second test checks TrashView's visibility when it is shown again during its hide.
 */
package com.cmcm.freevpn.util.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.selvanor.layout.TrashView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectADWindowTest {
    /**
     * Kept so the test can add its region after class setup.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * While WhatsApp's auto-connect runs, a window over it shows WhatsApp's icon and name and the progress;
     * the auto-connect ad loads (AdTimingEvent 2) and opens below them, the window says when the VPN is up, and
     * the hide button takes it away.
     */
    @Test
    public void autoConnectShowsTheWindowWithTheAppAndTheAd() throws Exception {
        // Robolectric's clock jumps with the connect's SystemClock.sleep, which a 6 s ad timeout would not outlast.
        System.setProperty("cm_vpn.cloud_auto_connect_ad_loading_timeout", "60");
        // The region's last argument is the local port of AppHost's VPN endpoint.
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnEndpoint().getLocalPort());
        AppHost.installApp("com.whatsapp", "WhatsApp", true, false);
        AppHost.installApp("com.facebook.katana", "Facebook", true, false);
        Application app = RuntimeEnvironment.getApplication();
        // Usage access is granted so that the foreground event added below can be read.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowVpnService.setPrepareResult(null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The main activity is run only as far as stop, but that is long enough to fetch a current
        // region, which the wait below checks.
        Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().pause().stop();
        AppHost.waitFor(() -> !PrefManager.getInstance().getCurrentRegionJson().isEmpty(), 20000);
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        // Auto-connect is turned on for one package only; the second installed app stays out of
        // the list.
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.whatsapp");

        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A move-to-foreground event for the enabled package at the current time is what starts
        // auto-connect.
        shadowOf(usage).addEvent("com.whatsapp", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is added to the window manager, not to an activity, so it is found by
        // scanning the shadow's views.
        AppHost.waitFor(() -> window(windows) != null, 20000);
        ConnectADBackground window = window(windows);
        assertEquals("WhatsApp", window.appNameTextView.getText().toString());
        assertNotNull(window.appIconImageView.getDrawable());

        // By the time the hide button is visible, the ad container must be visible with a title,
        // and a KInfoc log line must start with result=2.
        AppHost.waitFor(() -> window.hideTextView.getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, window.adContainer.getVisibility());
        assertTrue(window.adContainer.mAdTitle.getText().length() > 0);
        assertTrue(ShadowLog.getLogsForTag("KInfoc").stream()
                .anyMatch(log -> log.msg.startsWith("freevpn_connect_ad result=2&")));
        // The icon's top margin reaches this dimension only once the window has opened, so it gets
        // its own wait.
        int openedMargin = app.getResources().getDimensionPixelSize(R.dimen.autoconnect_app_icon_margin_top);
        AppHost.waitFor(() -> ((ViewGroup.MarginLayoutParams) window.appIconImageView.getLayoutParams()).topMargin
                == openedMargin, 20000);

        // contentEquals compares the string with the CharSequence text without converting either
        // one.
        AppHost.waitFor(() -> app.getString(R.string.vpn_mainpage_button_connected)
                .contentEquals(window.statusTextView.getText()), 20000);
        window.hideTextView.performClick();
        AppHost.deliverServices();
        // After the hide click and the delivered services, no overlay remains in the window
        // manager.
        assertNull(window(windows));
    }

    /**
     * A window shown again while its hide animation runs stays shown when the animation would have ended.
     */
    @Test
    public void windowShownAgainWhileHidingStaysShown() {
        // A plain activity hosts the TrashView so that it is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrashView trash = new TrashView(activity);
        activity.setContentView(trash);
        // GONE starts the hide and VISIBLE right after shows the view again before that ends; one
        // second of looper time lets the animation run out.
        trash.setVisibility(View.GONE);
        trash.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, trash.getVisibility());
    }

    /**
     * Returns the first ConnectADBackground among the views added to the window manager, or null
     * if none.
     */
    private static ConnectADBackground window(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof ConnectADBackground) {
                return (ConnectADBackground) view;
            }
        }
        return null;
    }
}
