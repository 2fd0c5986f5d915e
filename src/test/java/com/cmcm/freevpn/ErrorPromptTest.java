/*
 * Robolectric test of the main screen's error prompt. One ViewGroup (change_date_view) serves both
 * prompts: its first child holds the message and its second the Check button. The test starts
 * offline and checks the no-internet prompt and the Wi-Fi settings intent from Check. It then
 * restores the saved network with the CloudServer's clock skewed, and checks that the prompt
 * switches to the system-time message, whose Check opens date settings and hides it.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorPromptTest {
    /**
     * Kept so the test can change the clock offset the server reports while the activity is
     * running.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * Offline at resume the main screen shows the no-internet prompt whose Check opens the Wi-Fi settings; back
     * online, a cloud answer that the clock is wrong shows the system-time prompt whose Check opens the date settings.
     */
    @Test
    public void offlineAndClockWrongPromptsOpenTheirSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Captured before the network types are cleared, so the same NetworkInfo can be put back
        // later to bring the device online.
        NetworkInfo online = manager.getActiveNetworkInfo();
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With both types and the active network cleared, getActiveNetworkInfo returns null, so
        // the prompt at launch is the no-internet one.
        connectivity.setActiveNetworkInfo(null);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        ViewGroup prompt = activity.findViewById(R.id.change_date_view);
        assertTrue(prompt.isShown());
        assertEquals(activity.getString(R.string.vpn_no_internet_dialog_subtitle), text(prompt, 0));
        assertEquals(activity.getString(R.string.vpn_check), text(prompt, 1));
        prompt.getChildAt(1).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // The device's clock is three days behind the cloud's when the network comes back.
        server.setClockOffsetMillis(3L * 24L * 3600L * 1000L);
        // The offset above is 3 × 24 × 3600 × 1000 = 259,200,000 ms, and it is set before the
        // network returns, so the first cloud answer after reconnecting already carries it.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
        connectivity.setActiveNetworkInfo(online);
        // Changing the shadow alone tells the app nothing; this broadcast, delivered by the looper
        // idle below, lets its receivers see the new network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The same prompt view stays in use, so waiting on isShown alone could pass on the old
        // prompt; the text check waits for the new message.
        AppHost.waitFor(() -> prompt.isShown()
                && activity.getString(R.string.vpn_error_system_time_incorrect).equals(text(prompt, 0)), 20000);
        assertEquals(activity.getString(R.string.vpn_check), text(prompt, 1));
        prompt.getChildAt(1).performClick();
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Check on the time prompt both opens the date settings and hides the prompt.
        assertFalse(prompt.isShown());
    }

    /**
     * Child 1 is read through this same cast, which works because a button is a TextView subclass.
     */
    private static String text(ViewGroup prompt, int child) {
        return ((TextView) prompt.getChildAt(child)).getText().toString();
    }
}
