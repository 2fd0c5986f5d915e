/*
 * Robolectric test of the connection-drop prompt in two places. First it connects from the main
 * screen, has the VPN session dropped, and waits for the prompt dialog. It cancels the dialog and
 * checks that paging away and back brings no dialog. Then it launches VPNDropActivity directly
 * with a seeded drop count. It checks that the prompt resets the count and stamps its time, and
 * that the positive button connects the main page again and finishes the drop screen.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.VPNDropActivity;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDropPromptTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnRemote(0).getLocalPort());
    }

    /**
     * A server that drops the session (easy connect off) brings the connection-drop prompt to the main page
     * once: Cancel closes it, and showing the page again doesn't bring it back. The drop screen shows the prompt
     * and records when; its connect button closes it and the main page connects again.
     */
    @Test
    public void dropPromptConnectsAgain() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        Application app = RuntimeEnvironment.getApplication();
        TextView button = activity.findViewById(R.id.connect_profle);
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.waitForInRealTime(() -> button.getText().toString().equals(connected), 20000);
        AppHost.dropVpnConnections();
        // The dialog is recognised by holding a banner_main view, so some other dialog showing
        // does not end the wait.
        AppHost.waitForInRealTime(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.banner_main) != null, 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        // Clearing Robolectric's dialog record means the assertNull below proves that no new
        // dialog appeared, not merely that the cancelled one closed.
        ShadowDialog.reset();
        // The session must reach state 0 before the page switch, so the check on return runs after
        // the drop has settled.
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() == 0, 10000);
        // Page 1 and then page 0, without smooth scrolling so each switch is immediate. The idle
        // that follows lets any dialog posted on return be shown before the check.
        activity.mPager.setCurrentItem(1, false);
        activity.mPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Seeded with a non-zero count so that the reset to 0 checked below is visible.
        PrefManager.getInstance().putLong("conn_drop_count", 3L);

        // Taken before the launch; the stored prompt time must be no earlier than this.
        long before = System.currentTimeMillis();
        VPNDropActivity.launch(app, (short) 2, (short) 40);
        // The launch is only recorded as an intent, so the activity is built from that intent and
        // runs with the extras the app produced.
        Intent launched = AppHost.waitForActivity(VPNDropActivity.class, 5000);
        VPNDropActivity drop = Robolectric.buildActivity(VPNDropActivity.class, launched).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(0L, PrefManager.getInstance().getLong("conn_drop_count", -1L));
        assertTrue(PrefManager.getInstance().getLong("conn_drop_prompt_time", 0L) >= before);

        // The positive button must both connect the main page again and finish the drop screen.
        prompt.findViewById(R.id.positive_btn).performClick();
        AppHost.waitForInRealTime(() -> button.getText().toString().equals(connected), 20000);
        assertTrue(drop.isFinishing());
    }
}
