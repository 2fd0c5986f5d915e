package com.cmcm.freevpn.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ui.ProfileRegionListActivity;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PickRegionTest {
    /** The VPN remotes, by region id: each takes connections and keeps them open. */
    private static final Map<String, List<Socket>> remotes = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer server = AppHost.server();
        // the server's order is not the screen's: optimal, then available, then the rest
        server.clearRegions();
        server.addRegion("de", "Germany", "49", "DE", 1, 500, 0, 0, remote("de"));
        server.addRegion("gb", "United Kingdom", "44", "GB", 1, 10, 0, 0, remote("gb"));
        server.addRegion("us", "United States", "1", "US", 2, 0, 999, 999, remote("us"));
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, remote("optimal:auto"));
    }

    private static int remote(String regionId) throws Exception {
        ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        List<Socket> accepted = new ArrayList<>();
        remotes.put(regionId, accepted);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    accepted.add(socket.accept());
                }
            } catch (Exception e) {
                // the JVM ends
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return socket.getLocalPort();
    }

    /** The resource the row's flag was made from, -1 for an image that came from elsewhere. */
    private static int flagResource(ListView rows, int position) {
        Drawable flag = ((ImageView) rows.getChildAt(position).findViewById(R.id.country_flag)).getDrawable();
        return shadowOf(flag).getCreatedFromResId();
    }

    /** While connected, the sorted list with flags, costs and the check; too dear a region asks for points; another one is stored, shown and reconnected to. */
    @Test
    public void pickingARegionWhileConnectedReconnectsToIt() throws Exception {
        // the app's bind to its service is made before the launcher's first cloud calls, as on a device
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() != -2, 5000);
        MainActivityPagerSlidingTab main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class).setup().get();
        TextView region = main.findViewById(R.id.start_profile);
        AppHost.waitFor(() -> region.getText().length() > 0, 20000);
        main.findViewById(R.id.connect_profile_inner).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() == 7, 20000);
        assertEquals(1, remotes.get("optimal:auto").size());

        region.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4000, pick.requestCode);
        ProfileRegionListActivity list = Robolectric.buildActivity(ProfileRegionListActivity.class, pick.intent).setup().get();
        ListView rows = list.findViewById(R.id.regions_lv);
        shadowOf(rows).populateItems();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(((TextView) row.findViewById(de.blinkt.openvpn.R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.srv_description)).getText()
                    + (row.findViewById(R.id.checked_label).getVisibility() == View.VISIBLE ? " checked" : ""));
        }
        assertEquals(Arrays.asList("Optimal location Free checked", "United States Free", "Germany 500", "United Kingdom 10"), shown);
        // the flags come from the server's image host; the optimal location has none and keeps the default icon
        assertEquals(R.drawable.a016_country_default_icon, flagResource(rows, 0));
        AppHost.waitFor(() -> flagResource(rows, 1) == -1 && flagResource(rows, 2) == -1 && flagResource(rows, 3) == -1, 20000);

        // 500 points with 50 held: the dialog asks for the 450 missing and the list stays
        shadowOf(rows).performItemClick(2);
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(earn.isShowing());
        assertEquals("You need 450 more points to connect to Germany.",
                ((TextView) earn.findViewById(R.id.earn_score_des)).getText().toString());
        assertFalse(list.isFinishing());
        earn.dismiss();

        shadowOf(rows).performItemClick(3);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppHost.waitFor(() -> remotes.get("gb").size() == 1 && VpnServiceManager.getInstance().getConnectionState() == 7, 20000);
        assertEquals("gb", RegionManager.getInstance().getCurrentRegionId());
        assertEquals("United Kingdom", region.getText().toString());
    }
}
