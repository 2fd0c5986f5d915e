/*
 * Robolectric tests of the connect-time ad flow with provider 29 placed first. The first test adds
 * a region pointing at a local socket, connects from the main screen and waits for type 4 and 5
 * ads to be cached. It checks the type-9 load stat, then sends entry_from 108 to the running
 * activity, which shows the interstitial dialog and logs its display stat. The second drives the
 * type-9 provider directly, shortening its placement-id property between two requests.
 */
package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.provider.AdProviderCallback;
import com.cmcm.freevpn.advertise.provider.ProviderFactory;
import com.cmcm.freevpn.pref.PrefManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

// connectTapLoadsTheInterstitialThatEntry108Shows passes only as the first test of this class.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ConnectInterstitialTest {
    private static CloudServer server;
    /**
     * Listening loopback socket (backlog 50) whose port the added region carries, so the connect
     * has an endpoint to reach.
     */
    private static ServerSocket vpnRemote;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        // Port 0 picks a free port; the socket stays open for the whole class.
        vpnRemote = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Facebook's native ads (provider 29) first, which show as the app's own interstitial dialog.
        System.setProperty("cm_vpn.ad_priority", "29");
        System.setProperty("cmvpn_ad.fb_native_connect_h", "connect_high");
    }

    /**
     * After the first connection, a connect tap loads the connect interstitial (type 9), the connect preloads
     * types 4 and 5, and entry 108 shows the pending interstitial over the main screen, with its ad stats.
     */
    @Test
    public void connectTapLoadsTheInterstitialThatEntry108Shows() throws Exception {
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, vpnRemote.getLocalPort());
        // Facebook's ads need its app, AdMob's the WebView.
        for (String name : new String[] {"com.google.android.webview", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        PrefManager.getInstance().putBoolean("FIRST_CONNECTED", false);
        // With a null prepare result, VpnService.prepare reports permission as granted, so no
        // consent screen stands between the tap and the connect.
        ShadowVpnService.setPrepareResult(null);

        ActivityController<MainActivityPagerSlidingTab> controller =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class).setup();
        MainActivityPagerSlidingTab activity = controller.get();
        TextView region = activity.findViewById(R.id.start_profile);
        // Both the region name and the logged-in user are needed before connect is tapped.
        AppHost.waitFor(() -> region.getText().length() > 0 && PrefManager.getInstance().getUserInfo() != null, 20000);

        activity.findViewById(R.id.connect_profile_inner).performClick();
        TextView button = activity.findViewById(R.id.connect_profle);
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);
        // The label switching to the connected string signals that the connect finished.
        AppHost.waitFor(() -> button.getText().toString().equals(connected), 20000);
        AdProviderCallback timewall = ProviderFactory.getProvider(29, 4);
        AdProviderCallback disconnect = ProviderFactory.getProvider(29, 5);
        // Both preloaded types must sit in their provider caches; the limit given is 10000.
        AppHost.waitFor(() -> timewall.hasAd(4) && disconnect.hasAd(5), 10000);
        // The type-9 load was reported with the native interstitial provider (4).
        assertTrue(hasLog("freevpn_ad_stat scene=12&step=3&source=4"));

        // newIntent delivers the extra to the activity already running instead of building a new
        // one.
        controller.newIntent(new Intent(activity, MainActivityPagerSlidingTab.class).putExtra("entry_from", 108));
        // 1600 ms of main-looper time lets the work queued for entry 108 run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title carries the placement id connect_high that startServer set.
        assertEquals("Ad connect_high", ((TextView) dialog.findViewById(R.id.interstitial_ad_title_txt)).getText());
        assertTrue(hasLog("freevpn_ad_stat scene=12&step=1&source=4"));
    }

    /** A connect placement whose id list gets shorter after a request still loads its next ad from the new list. */
    @Test
    public void shorterPlacementListAfterARequestLoads() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        AdProviderCallback connect = ProviderFactory.getProvider(29, 9);
        connect.init();
        // A one-slot array acts as a counter the anonymous listener can change, since captured
        // locals must be effectively final.
        int[] ads = {0};
        AdProviderCallback.AdResultListener listener = new AdProviderCallback.AdResultListener() {
            @Override
            public void onResult(byte adType, AdController ad) {
                ads[0]++;
            }

            @Override
            public void onError(byte adType, int errorCode) {
            }
        };
        // Two placement ids for the first request.
        System.setProperty("cmvpn_ad.fb_native_connect_h", "a,b");
        connect.setListener(listener);
        connect.showAd(9);
        // Each request yields one result, so a count reaching 1 and then 2 shows both requests
        // loaded an ad.
        AppHost.waitFor(() -> ads[0] == 1, 10000);
        // Now a single id, fewer than the list the first request used.
        System.setProperty("cmvpn_ad.fb_native_connect_h", "a");
        connect.setListener(listener);
        connect.showAd(9);
        AppHost.waitFor(() -> ads[0] == 2, 10000);
        // Puts back the value startServer set, for any test run after this one.
        System.setProperty("cmvpn_ad.fb_native_connect_h", "connect_high");
    }

    private static boolean hasLog(String prefix) {
        // Matches by prefix, so fields after the given ones in a stat row are ignored.
        return ShadowLog.getLogsForTag("KInfoc").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }
}
