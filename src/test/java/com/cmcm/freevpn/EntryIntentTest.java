/*
 * Drives one main-screen activity through a chain of new intents carrying entry_from codes. After
 * each intent it checks the pager's tab and, through a bus subscriber, the last event posted. The
 * steps share one controller, pager and subscriber, so each step starts from the tab, dialog and
 * consent state the step before left behind, and their order matters.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.events.ConnectEvent;
import com.cmcm.freevpn.events.DisconnectEvent;
import com.cmcm.freevpn.events.WifiScanEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class EntryIntentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // This sets the system properties that point the app's hosts at the local server, so it
        // runs before any activity is built.
        AppHost.server();
    }

    /** What the main screen posts, as its pages receive it. */
    public static final class Posted {
        /**
         * Events are kept in posting order; last() reads the newest.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * EventBus delivers to these onEvent methods by their parameter type once the object is
         * registered.
         */
        public void onEvent(WifiScanEvent event) {
            events.add(event);
        }

        public void onEvent(ConnectEvent event) {
            events.add(event);
        }

        public void onEvent(DisconnectEvent event) {
            events.add(event);
        }
    }

    /**
     * entry_from codes switch to the tab each names and post the event each posts; a launch's code keeps its
     * tab while the service is still being bound, and a launch's scan runs.
     */
    @Test
    public void entryCodesSwitchTabsAndPostTheirEvents() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        PrefManager.setCheckInShowTime(System.currentTimeMillis()); // today's check-in prompt came already
        Intent launch = entry(107).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivityPagerSlidingTab> controller =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup();
        MainActivityPagerSlidingTab activity = controller.get();
        // The region's text showing marks the end of the first load.
        AppHost.waitFor(() -> ((TextView) activity.findViewById(R.id.start_profile)).getText().length() > 0, 20000);
        MainViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(1, pager.getCurrentItem());
        // the launch's scan runs to its result screen
        shadowOf(activity).receiveResult(AppHost.waitForResultScreen(activity), Activity.RESULT_CANCELED, null);
        // Registered only after the launch's scan is answered, so the list holds just the events
        // that the entered intents post.
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);

        enter(controller, entry(2));
        assertEquals(2, pager.getCurrentItem());
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog checkIn = ShadowDialog.getLatestDialog();
        assertTrue(checkIn.findViewById(R.id.consecutive_check_in_text_view) != null);
        // Cancelled and then idled so the dialog's dismissal has run before the next intent
        // arrives.
        checkIn.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        enter(controller, entry(4));
        assertEquals(0, pager.getCurrentItem());

        // Moving away from tab 0 first makes the next assert show that code 11 switched the tab
        // itself.
        pager.setCurrentItem(2);
        enter(controller, entry(11));
        assertEquals(0, pager.getCurrentItem());
        ConnectEvent connect = (ConnectEvent) last(posted);
        assertEquals(11, connect.entryFrom);
        assertTrue(connect.connect);
        // The person turns down the VPN consent that the connect asks for; the tabs unlock again.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // Paging comes back only after the turned-down consent is handled; the next setCurrentItem
        // relies on that.
        AppHost.waitFor(pager::getPagingEnabled, 20000);

        pager.setCurrentItem(2);
        enter(controller, entry(5).putExtra("disconnect", true));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((DisconnectEvent) last(posted)).disconnect);

        enter(controller, entry(107));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("event_start_wifi_scan", ((WifiScanEvent) last(posted)).name);
    }

    private static Intent entry(int code) {
        return new Intent().putExtra("entry_from", code);
    }

    /**
     * As on a device, a resumed activity is paused before it gets the new intent and resumed after
     * it, and the idle runs whatever that posts.
     */
    private static void enter(ActivityController<MainActivityPagerSlidingTab> controller, Intent intent) throws Exception {
        controller.pause();
        controller.newIntent(intent);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object last(Posted posted) {
        // If nothing has been posted, this throws IndexOutOfBoundsException, so a code that posts
        // no event fails here.
        return posted.events.get(posted.events.size() - 1);
    }
}
