/*
 * Checks the main screen's navigation drawer and the About screen under Robolectric. The first
 * test opens the drawer from the title bar and reads item labels from the adapter. It then clicks
 * each of the seven items in turn, collecting the intent each one started, and finally checks that
 * the drawer closed. Because Robolectric draws no frames, the slide helper steps the looper and
 * the drawer's scroll by hand after each open or close. The click helper reads the next intent
 * from the application's shadow, so that queue is cleared before the clicks.
 */
package com.cmcm.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.feedback.FeedbackActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /** The title bar's menu icon opens the drawer; each item opens its screen, the store page or the browser. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // A launcher intent, as from the home screen, starts the main activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.common_title_bar_left_back).performClick();
        // Opening is animated, so the drawer is stepped until open before the assert.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = activity.findViewById(R.id.list_slidermenu);
        // Labels come from getView on the adapter, not from on-screen rows, so positions are
        // adapter positions 0 to 6.
        assertEquals("Settings", itemText(list, 0));
        assertEquals(activity.getString(R.string.vpn_menu_about), itemText(list, 6));
        // Drops any intent started while the main activity was set up, so each click below reads
        // its own intent.
        shadowOf(activity).clearNextStartedActivities();

        assertEquals(SettingsActivity.class.getName(), click(list, 0).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(list, 1).getComponent().getClassName());
        // Items 2 and 5 start view intents rather than app screens, so they are checked by data
        // string and action instead of by class.
        Intent rate = click(list, 2);
        assertEquals("market://details?id=free.vpn.usa.unlock.proxy.leopard", rate.getDataString());
        assertEquals(ChooseInviteActivity.class.getName(), click(list, 3).getComponent().getClassName());
        assertEquals(PromotionCodeActivity.class.getName(), click(list, 4).getComponent().getClassName());
        Intent privacy = click(list, 5);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AboutActivity.getPrivacyPolicyUrl(), privacy.getDataString());
        assertEquals(AboutActivity.class.getName(), click(list, 6).getComponent().getClassName());
        // A pick closes the drawer.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** About shows the app's version and opens the terms and the privacy policy. */
    @Test
    public void aboutShowsTheVersionAndTheLinks() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // The label need only contain the package manager's versionName, which leaves room for
        // text around it.
        assertTrue(version, version.contains(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(about.getPackageName(), 0).versionName));
        // Each link click starts an intent whose data must equal the address AboutActivity exposes
        // for it.
        about.findViewById(R.id.about_terms).performClick();
        assertEquals(AboutActivity.getTermsUrl(), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_privacy).performClick();
        assertEquals(AboutActivity.getPrivacyUrl(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    /** Runs the drawer's slide frame by frame, as drawing it does on a device (Robolectric draws no frames). */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give 960 ms of looper time, with computeScroll after each frame to
        // move the drawer's scroller on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Builds the row view for a position with no recycled view and reads its item name.
     */
    private static String itemText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.drawer_itemName))
                .getText().toString();
    }

    private static Intent click(ListView list, int position) throws Exception {
        // Clicks a freshly built row view, passing the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the service work the click queued, then returns the next intent the application's
        // shadow recorded, or null if none.
        AppHost.deliverServices();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
