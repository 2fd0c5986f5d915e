/*
 * Drives the auto-connect screens end to end under Robolectric. Prefs are seeded so auto-connect
 * is on and one package is already chosen, and Settings' entry is clicked only to capture the
 * intent it starts. That intent then builds the sliding-tab activity twice. The first instance is
 * torn down while its load is held back. The second is left to load; its grouped list is checked,
 * a child is clicked and the pager moves to the network page. The asserts on the saved list and
 * switches come only after the second instance is destroyed.
 */
package com.cmcm.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.adapters.AutoConnAdapter;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;
import java.util.HashSet;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class AutoConnSettingsTabsTest {
    /**
     * Runs once before the class's test so that AppHost's server is up before any activity is
     * built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * For a person who has auto-connect on, Settings' auto-connect entry opens the two tabs; the app page
     * groups the apps, and an added app and the network page's switches are saved when the person leaves.
     */
    @Test
    public void settingsEntryOpensTabsAndNetworkSwitchesAreSaved() throws Exception {
        AppHost.installApp("com.android.chrome", "Chrome", true, true);
        AppHost.installApp("com.whatsapp", "WhatsApp", true, false);
        AppHost.installApp("com.example.notes", "Notes", true, false);
        // Seeds the prefs the screens read: the first-entry flag off, auto-connect on, and one
        // package in the comma-separated enabled list, which the final assert expects to grow to
        // two.
        PrefManager.getInstance().putBoolean("first_enter_auto_conn_list", false);
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.android.chrome");
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen is started along the way.
        ShadowVpnService.setPrepareResult(null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.auto_connect_item).performClick();
        // The click only records the intent on the shadow; the same intent, with its extras,
        // builds both tab instances below.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(AutoConnAppListSlidingTab.class.getName(), open.getComponent().getClassName());

        // Tabs left while the app page still loads (held here at the saved list) stop its loading, whose end would
        // touch the left page's views (the list, gone by then).
        AutoConnAppListSlidingTab left;
        // The first instance runs its whole cycle, create through destroy, inside the block, so
        // the held load can only go on after that instance is gone.
        synchronized (AutoConnectHelper.class) {
            left = Robolectric.buildActivity(AutoConnAppListSlidingTab.class, open).setup().pause().stop().destroy().get();
        }
        ActivityController<AutoConnAppListSlidingTab> controller =
                Robolectric.buildActivity(AutoConnAppListSlidingTab.class, open).setup();
        AutoConnAppListSlidingTab tabs = controller.get();
        ExpandableListView list = tabs.findViewById(R.id.list);
        // The adapter is set only when the load ends, so the test polls for it, giving waitFor a
        // limit of 20000 ms.
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null, 20000);
        // The destroyed instance's loading view is still visible, which shows its load never came
        // back to hide it.
        assertEquals(View.VISIBLE, left.findViewById(R.id.auto_conn_loading_view).getVisibility());
        AutoConnAdapter adapter = (AutoConnAdapter) list.getExpandableListAdapter();
        // One app per group, as asserted: the already-chosen package in group 0, the other two in
        // groups 1 and 2.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("com.android.chrome", adapter.getChildItem(0, 0).packageName);
        assertEquals("com.whatsapp", adapter.getChildItem(1, 0).packageName);
        assertEquals("com.example.notes", adapter.getChildItem(2, 0).packageName);
        // Packs group 1, child 0 into a packed position, maps it to a flat row and clicks it,
        // which adds that package to the chosen set.
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);

        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Idling the main looper after the page switch lets the network page build its views
        // before its option is clicked.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.network_free).performClick();
        controller.pause().stop().destroy();
        // Compared as sets, so the order of the comma-joined packages does not matter.
        assertEquals(new HashSet<>(Arrays.asList("com.android.chrome", "com.whatsapp")),
                new HashSet<>(Arrays.asList(PrefManager.getInstance().getString("auto_conn_enabled_list", "").split(","))));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assert.
        assertTrue(PrefManager.getInstance().getBoolean("auto_conn_free_wifi_switch", false));
        assertFalse(PrefManager.getInstance().getBoolean("auto_conn_password_wifi_switch", true));
    }
}
