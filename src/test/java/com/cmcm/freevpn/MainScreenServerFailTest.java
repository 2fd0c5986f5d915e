/*
 * Robolectric test of the main screen when its cloud and location hosts refuse connections. It
 * reserves a free local port and points both hosts at it with nothing listening. It then waits for
 * the server-fail prompt and checks that a connect request made meanwhile logs no error. Finally
 * it starts a CloudServer on that same port and checks that Retry logs in and shows the VPN
 * screen.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcm.freevpn.events.ConnectEvent;
import com.cmcm.freevpn.pref.PrefManager;

import java.net.ServerSocket;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenServerFailTest {

    /** With the server down the main screen shows "server fail" with Retry; Retry once it is back loads it. */
    @Test
    public void serverFailPromptRetriesOnceTheServerIsBack() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; closing the socket at once leaves no listener, so
        // requests fail until the CloudServer below takes the port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("cm_vpn.cloud_production_api_host", "http://127.0.0.1:" + port);
        System.setProperty("cm_vpn.location_api_host", "http://127.0.0.1:" + port);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        View prompt = activity.findViewById(R.id.change_date_view);
        AppHost.waitFor(prompt::isShown, 20000);
        // Same layout as the other prompts: child 0 is the message, child 1 the button.
        TextView message = (TextView) ((android.view.ViewGroup) prompt).getChildAt(0);
        Button retry = (Button) ((android.view.ViewGroup) prompt).getChildAt(1);
        assertEquals(activity.getString(R.string.vpn_invite_friends_server_fail_dialog_subtitle), message.getText().toString());
        assertEquals(activity.getString(R.string.vpn_mainpage_button_retry), retry.getText().toString());
        // a connect asked for (entry 3) while no region is loaded is passed over
        ConnectEvent connect = new ConnectEvent();
        connect.entryFrom = 3;
        connect.connect = true;
        EventBus.getDefault().postSticky(connect);
        // assertNull takes each row's message as the failure text, so any throwable logged under
        // the Event tag fails the test with its log line.
        ShadowLog.getLogsForTag("Event").forEach(row -> assertNull(row.msg, row.throwable));

        // Started only after the failure was seen, on the port the app was already given.
        CloudServer server = new CloudServer(port);
        server.start();
        try {
            retry.performClick();
            AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
            AppHost.waitFor(() -> ((TextView) activity.findViewById(R.id.start_profile)).getText().length() > 0, 20000);
            assertNotNull(PrefManager.getInstance().getToken());
            assertTrue(activity.findViewById(R.id.connect_profile_inner).isShown());
            assertTrue(!prompt.isShown());
        } finally {
            server.stop();
        }
    }
}
