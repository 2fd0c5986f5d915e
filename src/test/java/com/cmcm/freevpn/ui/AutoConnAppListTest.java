/*
 * A Robolectric test of AutoConnAppListActivity's first entry. It installs apps through AppHost,
 * denies usage access, and opens the list. The adapter's three groups are checked, then the guide
 * is walked through the usage access settings and the VPN consent, with each answer fed back to
 * the running activity. Finally the first suggested app is clicked and the activity is paused, and
 * the saved auto-connect list is read back from PrefManager. Steps depend on order: the consent
 * request exists only after the returning intent is delivered, and the list is saved only on
 * pause.
 */
package com.cmcm.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.adapters.AutoConnAdapter;
import com.cmcm.freevpn.ui.adapters.ConnectNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class AutoConnAppListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The first entry groups the apps that use the network, enables the default ones, walks the guide through
     * usage access and the VPN consent (each answer comes back as the list's entry_from), turns auto-connect on,
     * and saves a suggested app the person adds.
     */
    @Test
    public void firstEntryGroupsAppsAndSavesTheChoiceAfterConsent() throws Exception {
        // Chrome and Firefox land in the first group. WhatsApp, Telegram and PayPal land in the
        // suggested group and Notes in the third. Calculator, the only app installed with false as
        // its first flag, appears in no group.
        AppHost.installApp("com.android.chrome", "Chrome", true, true);
        AppHost.installApp("org.mozilla.firefox", "Firefox", true, false);
        AppHost.installApp("com.whatsapp", "WhatsApp", true, false);
        AppHost.installApp("org.telegram.messenger", "Telegram", true, false);
        AppHost.installApp("com.paypal.android.p2pmobile", "PayPal", true, false);
        AppHost.installApp("com.example.notes", "Notes", true, false);
        AppHost.installApp("com.android.calculator2", "Calculator", false, true);
        Application app = RuntimeEnvironment.getApplication();
        // Usage access starts denied so that the guide asks for it.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        ActivityController<AutoConnAppListActivity> controller =
                Robolectric.buildActivity(AutoConnAppListActivity.class, new Intent()).setup();
        AutoConnAppListActivity activity = controller.get();
        ExpandableListView list = activity.findViewById(R.id.list);
        // The adapter is set some time after setup, so the test waits for it for up to 20 seconds.
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null, 20000);
        AutoConnAdapter adapter = (AutoConnAdapter) list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals(Arrays.asList("com.android.chrome", "org.mozilla.firefox"), packages(adapter.getGroupItem(0)));
        assertEquals(R.string.vpn_ac_apps_suggested, adapter.getGroupItem(1).type);
        assertEquals(Arrays.asList("com.whatsapp", "org.telegram.messenger", "com.paypal.android.p2pmobile"),
                packages(adapter.getGroupItem(1)));
        assertEquals(Arrays.asList("com.example.notes"), packages(adapter.getGroupItem(2)));

        // The guide asks for usage access; once granted, the list comes back and asks for the VPN consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The grant alone makes the next started activity the list again, carrying entry_from.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS", back.getStringExtra("entry_from"));
        // Delivers the returning intent to the running activity, which then asks for the VPN
        // consent.
        controller.newIntent(back);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null prepare result makes VpnService.prepare report consent as already given, so the
        // OK result completes the flow.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefManager.getInstance().getBoolean("auto_connect_switch", false));
        assertFalse(PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true));

        // The suggested apps open; the person adds WhatsApp, and leaving the screen saves the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(list.isGroupExpanded(1));
        // Waits until the icon loader has set WhatsApp's icon, so the row is fully drawn before it
        // is clicked.
        AppHost.waitFor(() -> iconOf(list, "WhatsApp") != null, 20000);
        // Child 0 of group 1 is WhatsApp, the first suggested app. The packed position is turned
        // into the list's flat position for the click.
        list.performItemClick(list, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        controller.pause();
        // Compared as sets, so the order of the comma-separated saved list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("com.android.chrome", "org.mozilla.firefox", "com.whatsapp")),
                new HashSet<>(Arrays.asList(PrefManager.getInstance().getString("auto_conn_enabled_list", "").split(","))));
    }

    /** The icon shown in the list's row for the app with this label, once the icon loader has given it. */
    private static Drawable iconOf(ExpandableListView list, String label) {
        // Rows exist as children only after measure and layout, here 480 by 2000 pixels. Only rows
        // that fit are searched, and a label not found gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return ((ImageView) row.findViewById(R.id.app_icon)).getDrawable();
            }
        }
        return null;
    }

    /**
     * Package names of a group's children in adapter order, which the assertions compare against.
     */
    private static List<String> packages(ConnectNode group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.childCount(); i++) {
            names.add(group.getChild(i).packageName);
        }
        return names;
    }
}
