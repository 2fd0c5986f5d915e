/*
 * Points the speed test at a local port with no listener and checks that the app shows its error
 * dialog. Setup finds the port by binding a ServerSocket to port 0 and closing it, then passes it
 * through the cm_vpn.speed_test_host system property. The test launches on LTE, opens tab 1,
 * presses scan, and checks the dialog's title and description.
 */
package com.cmcm.freevpn.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestErrorTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
        // The speed test's server is a port nothing listens on.
        int closedPort;
        // Port 0 makes the OS choose a free port, and try-with-resources closes the socket
        // straight away, so nothing listens there any longer.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Set in @BeforeClass, so the property is in place before any activity starts a test.
        System.setProperty("cm_vpn.speed_test_host", "http://127.0.0.1:" + closedPort);
    }

    /** A speed test that cannot reach its server ends in NetTestErrorDialog, with no result screen. */
    @Test
    public void unreachableServerShowsTheErrorDialog() throws Exception {
        Networks.lte();
        MainActivityPagerSlidingTab activity = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        activity.setCurrentPage(1);
        AppHost.waitFor(() -> activity.findViewById(R.id.scant_btn_main) != null, 5000);

        activity.findViewById(R.id.scant_btn_main).performClick();
        // Waits up to 20 s in real time until the newest dialog exists and is showing; the first
        // check guards the second against null.
        AppHost.waitForInRealTime(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vpn_net_test_error_popup_title),
                ((TextView) dialog.findViewById(de.blinkt.openvpn.R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.vpn_net_test_error_server_access),
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // Drains every activity started for a result, and none of them may use request code 4002.
        while (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            assertTrue(shadowOf(activity).getNextStartedActivityForResult().requestCode != 4002);
        }
    }
}
