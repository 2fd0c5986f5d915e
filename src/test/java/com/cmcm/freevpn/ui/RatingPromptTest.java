/*
 * Drives one connection from the main screen to the rating dialog. Class setup gives the server a
 * single region that points at AppHost's VPN endpoint. The connected count is set to 2, so the
 * click is the third connection. The test waits for a region name, clicks connect, then waits for
 * a showing dialog that holds the tag cloud. It checks the prompt counter, the cloud and the text,
 * drains the intents the connect started, and clicks the dialog's store button.
 */
package com.cmcm.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.TagCloudView;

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
public class RatingPromptTest {
    /**
     * Kept so class setup can add the region to the server it started.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        // The region's last argument is the local port of AppHost's VPN endpoint.
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999,
                AppHost.vpnEndpoint().getLocalPort());
    }

    /**
     * The rating prompt: on the third connection the connected panel, once open, asks for a store rating with
     * the tag cloud and a sample review; its button opens the app's store page.
     */
    @Test
    public void thirdConnectionAsksForARating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the count at 2, the connection made below is the third.
        PrefManager.getInstance().putInt("connected_count_after_v153", 2);
        ShadowVpnService.setPrepareResult(null);
        AppHost.deliverServices();
        MainActivityPagerSlidingTab activity = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TextView region = activity.findViewById(R.id.start_profile);
        // The region name fills in only after the server answers, and connect is not clicked
        // before that.
        AppHost.waitFor(() -> region.getText().length() > 0, 20000);

        activity.findViewById(R.id.connect_profile_inner).performClick();
        // Waits in real time for the latest dialog to be showing and to contain the tag cloud,
        // which tells the rating dialog apart from any other dialog.
        AppHost.waitForInRealTime(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_tag_view) != null, 20000);
        Dialog rating = ShadowDialog.getLatestDialog();
        // The prompt counter goes from its default 0 to 1 with this one showing.
        assertEquals(1, PrefManager.getInstance().getInt("usage_prompt_count_after_connected", 0));
        TagCloudView cloud = rating.findViewById(R.id.cloud_tag_view);
        assertTrue(((ViewGroup) cloud).getChildCount() > 0);
        assertTrue(((TextView) rating.findViewById(R.id.main_text)).getText().length() > 0);

        // Empties the queue of started intents, so the next read returns only what the store
        // button starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the connect opened
        }
        rating.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Runs pending service work before checking that the dialog was dismissed.
        AppHost.deliverServices();
        assertFalse(rating.isShowing());
    }
}
