/*
 * Robolectric tests of the main tab screen against the class's CloudServer. A cold launch is
 * checked for a stored token, a user with an invite code, the connect area, a filled region name,
 * three tabs and a stored region-list time. A second launch moves to the third page, takes the
 * device offline and posts network-change events, then checks that nothing was logged with a
 * throwable under the Event tag.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.events.NetworkChangeEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.MainViewPager;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /** The launcher logs the device in, keeps the token and user, and shows the VPN tab with the region. */
    @Test
    public void launcherLogsInAndShowsTheVpnTab() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivityPagerSlidingTab> controller =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup();
        MainActivityPagerSlidingTab activity = controller.get();
        // The login result is stored after setup() returns, so the user must be present before the
        // token and invite code are read.
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);

        assertNotNull(PrefManager.getInstance().getToken());
        assertTrue(PrefManager.getInstance().getUserInfo().getInviteCode().length() > 0);
        View connect = activity.findViewById(R.id.connect_profile_inner);
        assertTrue(connect.isShown());
        // The region name fills in apart from the login, so it gets its own wait.
        AppHost.waitFor(() -> ((TextView) activity.findViewById(R.id.start_profile)).getText().length() > 0, 20000);
        assertEquals(3, activity.mTabStrip.tabsContainer.getChildCount());
        // A positive GET_REGION_LIST_TS shows that the region list was fetched and its time
        // stored.
        assertTrue(PrefManager.getInstance().getLong("GET_REGION_LIST_TS", 0L) > 0L);
    }

    /** Eleven network drops while another tab shows (welcome never shown) queue the prompt without failing. */
    @Test
    public void repeatedNetworkDropsOnAnotherTab() throws Exception {
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        ((MainViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // Page index 2, the last of the three, is showing while these lines take every network
        // away.
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int i = 0; i < 11; i++) {
            // post, not postSticky, so each event reaches only the subscribers registered now,
            // once each.
            EventBus.getDefault().post(new NetworkChangeEvent());
        }
        // Each Event-tag row's throwable must be null, with the row's message as the failure text.
        ShadowLog.getLogsForTag("Event").forEach(row -> assertNull(row.msg, row.throwable));
    }
}
