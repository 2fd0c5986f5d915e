/*
 * Connects through the main screen and checks when the panel's auto-connect card may show, and
 * what a tap on it does. The card's limits live in preferences: a show count and a last-shown
 * time, which canHandle reads. The test edits these values directly to walk the daily and total
 * limits, then reconnects in a new session to check that no card appears. Last, it denies usage
 * access and taps the card to see the set-up begin. A small depth-first search finds the card
 * anywhere in the decor view.
 */
package com.cmcm.freevpn.card.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectCardTest {
    /**
     * Kept so the test can add a region that points at the local VPN endpoint.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * Once connected, the panel shows the auto-connect card, at most three times a day apart, across sessions; a
     * tap marks it clicked and handled and starts the auto-connect set-up at the usage access step.
     */
    @Test
    public void connectedPanelShowsTheCardAndItsTapStartsTheSetUp() throws Exception {
        // The region's port is the local VPN endpoint, so the connect reaches a real socket.
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnEndpoint().getLocalPort());
        // A null prepare result means VpnService.prepare returns null, so the connect needs no
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        // Connecting is only tried once a current region is stored in the preferences.
        AppHost.waitFor(() -> !PrefManager.getInstance().getCurrentRegionJson().isEmpty(), 20000);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() == 7, 20000);
        // The card is added after the state change, so the tree is searched again on each poll.
        AppHost.waitFor(() -> find(activity.getWindow().getDecorView()) != null, 20000);
        AutoConnectCard card = find(activity.getWindow().getDecorView());
        assertTrue(card.isShown());
        // the show is counted once; this panel keeps its card, while another waits a day after it
        PrefManager prefs = PrefManager.getInstance();
        assertEquals(1, prefs.getInt("auto_connect_card_show_count", 0));
        // A new card sees count 1 and last-shown now, so it is refused; the card already on the
        // panel still accepts.
        AutoConnectCard next = new AutoConnectCard(activity);
        assertTrue(card.canHandle(null));
        assertFalse(next.canHandle(null));
        // 25 * 3600 * 1000 = 90,000,000 ms, one hour more than a day, so the daily gap is met; a
        // count of 3 then refuses even so.
        prefs.putLong("auto_connect_card_last_shown_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        assertTrue(next.canHandle(null));
        prefs.putInt("auto_connect_card_show_count", 3);
        assertFalse(next.canHandle(null));

        // the next session, within the day, shows no card and counts none
        prefs.putInt("auto_connect_card_show_count", 1);
        // Resetting to a show earlier today means the next session's connect falls inside the
        // day's gap.
        prefs.putLong("auto_connect_card_last_shown_time", System.currentTimeMillis());
        activity.findViewById(R.id.btn_tap_to_disconnect).performClick();
        AppHost.waitForInRealTime(() -> VpnServiceManager.getInstance().getConnectionState() == 0, 20000);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.waitForInRealTime(() -> VpnServiceManager.getInstance().getConnectionState() == 7
                && activity.findViewById(R.id.btn_tap_to_disconnect).isShown(), 20000);
        // The main looper is drained so that any pending card insertion would have run before the
        // null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.getWindow().getDecorView()));
        assertEquals(1, prefs.getInt("auto_connect_card_show_count", 0));

        Application app = RuntimeEnvironment.getApplication();
        // Setting the usage-stats app-op to ignored leaves the app without usage access, so the
        // tap's set-up starts at that settings step.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The queue of started activities is emptied so the next one read is the card's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the launch and the connect opened
        }
        card.findViewById(R.id.card_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefManager.getInstance().getBoolean("auto_connect_card_clicked", false));
        assertTrue(PrefManager.getInstance().getBoolean("auto_connect_card_handled", false));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first and in child order: it returns the first AutoConnectCard found, or null if the
     * tree holds none.
     */
    private static AutoConnectCard find(View view) {
        if (view instanceof AutoConnectCard) {
            return (AutoConnectCard) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AutoConnectCard found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
