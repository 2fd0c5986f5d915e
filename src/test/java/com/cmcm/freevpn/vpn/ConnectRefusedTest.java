/*
 * Robolectric test of two connects the app refuses from the main screen. First, the recommended
 * region costs more than a new user's points, so a tap on connect opens the earn-points dialog
 * instead of connecting. Then the user picks the United States region through the region picker,
 * and the network is removed just as that connect starts, which must end in the no-internet toast.
 * After each refusal the main button must still read connect.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectRefusedTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        // the recommended region costs more than the 50 points a new user has
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 60, 0, 0, AppHost.vpnRemote(0).getLocalPort());
    }

    /**
     * Refused: too few points for the region offer a way to earn the rest instead of connecting; a connect to a
     * free region that finds no network tells so.
     */
    @Test
    public void tooFewPointsOrNoNetworkDoNotConnect() throws Exception {
        // With VpnService.prepare returning null, VPN consent counts as already given, so the tap
        // below reaches the points check without a consent screen in between.
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        TextView button = activity.findViewById(R.id.connect_profle);
        String connect = activity.getString(R.string.vpn_mainpage_button_connect);

        activity.findViewById(R.id.connect_profile_inner).performClick();
        Dialog earn = ShadowDialog.getLatestDialog();
        assertNotNull(earn);
        assertTrue(earn.isShowing());
        // The region asks for 60 points and a new user holds 50, so 60 − 50 = 10 points are
        // missing; that is the number the dialog must state.
        assertEquals("You need 10 more points to connect to Optimal location.",
                ((TextView) earn.findViewById(R.id.earn_score_des)).getText().toString());
        // Closing the dialog must not start a connect. After pending service work is delivered,
        // the button must still read connect.
        earn.findViewById(R.id.dialog_earn_close).performClick();
        AppHost.deliverServices();
        assertEquals(connect, button.getText().toString());

        // the person picks the free United States region instead
        activity.findViewById(R.id.start_profile).performClick();
        // The region tap starts the picker for a result. The test answers it itself with RESULT_OK
        // and profile_id "us", as the picker would when a region is chosen.
        ShadowActivity.IntentForResult regions = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(regions.intent, Activity.RESULT_OK, new Intent().putExtra("profile_id", "us"));
        assertEquals("United States", ((TextView) activity.findViewById(R.id.start_profile)).getText().toString());
        AppHost.deliverServices();

        // The tap comes before the network is removed, so the missing network has to be noticed
        // while the connect is running, not at the tap.
        activity.findViewById(R.id.connect_profile_inner).performClick();
        // the network goes away as the connect starts
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // Active info, the mobile slot and the Wi-Fi slot are all reset, so no lookup the app
        // makes can still find a connected network.
        shadowOf(connectivity).setActiveNetworkInfo(none);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        String noInternet = activity.getString(R.string.vpn_toast_no_internet);
        // The wait ends on the latest toast's text only, so a toast shown after the no-internet
        // one would hide it.
        AppHost.waitFor(() -> noInternet.equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(connect, button.getText().toString());
    }
}
