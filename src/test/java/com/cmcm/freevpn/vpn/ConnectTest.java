/*
 * Robolectric test of a paid connect from the first tap to the connected state. The main button
 * starts the VPN consent request and the test answers it. The test then records each label the
 * button shows until it reads connected. After that it checks the stub server's point balance, the
 * virtual IP line, notification 1005 and the first-connect flag. Last, it feeds a late status into
 * ConnectionInfoManager and checks that the connected label survives it.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static CloudServer server;
    /**
     * Local socket whose port the region names as its VPN remote.
     */
    private static ServerSocket vpnRemote;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        vpnRemote = AppHost.vpnRemote(0);
    }

    /**
     * The main button asks for VPN consent; once given, the region's config comes from the cloud, the engine
     * connects, the button reads connected with the virtual IP, notification 1005 is up and the points are spent.
     */
    @Test
    public void connectButtonConnectsAfterConsent() throws Exception {
        // the recommended region costs 10 points, with no free connects
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 10, 0, 0, vpnRemote.getLocalPort());
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        String uid = PrefManager.getInstance().getUserInfo().getUid();

        activity.findViewById(R.id.connect_profile_inner).performClick();
        // The tap must have started the consent activity for a result. receiveResult below sends
        // RESULT_OK back through that same intent.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, consent.requestCode);
        // Set only after the consent request was seen, so the first prepare call asked for consent
        // and any later one finds it granted.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);

        TextView button = activity.findViewById(R.id.connect_profle);
        // Holds each distinct label in order, adding one only when it differs from the last. A
        // short-lived connecting label is kept even if it showed for a single poll.
        List<String> texts = new ArrayList<>();
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);
        AppHost.waitFor(() -> {
            String now = button.getText().toString();
            if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(now)) {
                texts.add(now);
            }
            return now.equals(connected);
        }, 20000);
        // The list of seen labels is the failure message, so a run that never showed connecting
        // prints what it did show.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.vpn_mainpage_connecting)));
        // The new user's 50 points minus the region's cost of 10 leaves 40. The server is polled
        // because the spend may be recorded after the label changes.
        AppHost.waitFor(() -> server.getPoints(uid) == 40, 20000);
        assertEquals("Virtual IP: 127.0.0.1", ((TextView) activity.findViewById(R.id.tv_virtual_ip)).getText().toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1005));
        // The default is true, so false can only come from a value the app wrote.
        assertFalse(PrefManager.getInstance().getBoolean("FIRST_CONNECTED", true));

        // the connectivity check runs beside the connect: its result, come late, leaves the button connected
        ConnectionInfoManager.getInstance().onStatusChanged(60, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(connected, button.getText().toString());
    }
}
