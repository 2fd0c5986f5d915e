/*
 * Robolectric test of recovery with easy connect on. After a connect, the session is dropped, and
 * the test waits for both reconnect toasts and the connected label. A PID_ERR line written into
 * the engine's status log must then open VPNDropActivity. Last, the mobile network is removed and
 * restored with connectivity broadcasts. The app must reach state 0 and then reconnect with the
 * same toasts. setNetwork swaps the active and mobile NetworkInfo together.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.VPNDropActivity;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.VpnStatus;
import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnRemote(0).getLocalPort());
    }

    /**
     * With easy connect on, the server dropping a connected session makes the engine report RECONNECTING and
     * the app connects again to the same region, telling so; packet-replay errors of the engine open the drop
     * prompt; a network that goes and comes back within the reconnect window connects again too.
     */
    @Test
    public void droppedSessionReconnectsAndEngineErrorsOpenTheDropPrompt() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        // Written straight into preferences before the first connect.
        PrefManager.getInstance().putBoolean("is_easy_connect_enabled", true);
        TextView button = activity.findViewById(R.id.connect_profle);
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.waitForInRealTime(() -> button.getText().toString().equals(connected), 20000);

        AppHost.dropVpnConnections();
        String reconnecting = activity.getString(R.string.vpn_toast_connection_drop_reconnecting);
        String reconnected = activity.getString(R.string.vpn_toast_connection_drop_connected);
        // Both conditions must hold at once. The reconnecting toast is checked only afterwards,
        // since showedToast looks at every toast shown so far, not just the latest.
        AppHost.waitForInRealTime(() -> ShadowToast.showedToast(reconnected)
                && button.getText().toString().equals(connected), 20000);
        assertTrue(ShadowToast.showedToast(reconnecting));

        // Fed through VpnStatus.logInfo, the engine's own log, so the app handles it as it would
        // the engine's output.
        VpnStatus.logInfo("PID_ERR replay-window backtrack occurred [3] [SSL-0] [00000000000000000000000000000000000000] 0:8 0:7 t=1700000000[0] r=[-1,64,15,3,1] sl=[56,8,64,528]");
        AppHost.waitForActivity(VPNDropActivity.class, 10000);

        // the network goes away and is back within the reconnect window
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current online NetworkInfo is kept so it can be put back unchanged.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        setNetwork(connectivity, none);
        // Changing the shadow state sends no broadcast, so CONNECTIVITY_ACTION is sent by hand for
        // the app's receivers to see the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // State 0 is awaited so the session is known to be down before the network returns.
        AppHost.waitForInRealTime(() -> ConnectionInfoManager.getInstance().connectionState == 0, 10000);
        // Toasts from the first reconnect are cleared so the checks below only see toasts from
        // this one.
        ShadowToast.reset();
        setNetwork(connectivity, online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitForInRealTime(() -> ShadowToast.showedToast(reconnected)
                && button.getText().toString().equals(connected), 20000);
        assertTrue(ShadowToast.showedToast(reconnecting));
    }

    /**
     * Wi-Fi is not touched, so only the mobile slot and the active info change.
     */
    private static void setNetwork(ConnectivityManager connectivity, NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
    }
}
