/*
 * Robolectric test that notification 1005 follows the connection and the settings screen. It
 * connects from the main page and polls the notification's title. It then toggles the easy-connect
 * controls in a separately built SettingsActivity. Last, it disconnects from the main page and
 * expects the notification to stay up, titled with the bare region name. title reads the
 * notification's EXTRA_TITLE and returns null when no notification 1005 is posted.
 */
package com.cmcm.freevpn.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ui.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionNotificationTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, AppHost.vpnRemote(0).getLocalPort());
    }

    /**
     * The connection notification 1005 follows the state and the settings: it shows the connected region,
     * goes when the notification is switched off in the settings, comes back with easy connect on, and with easy
     * connect stays up (naming the region) after a disconnect.
     */
    @Test
    public void notificationFollowsStateAndSettings() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        activity.findViewById(R.id.connect_profile_inner).performClick();
        // Polling the title rather than whether the notification exists tells the connected form
        // apart from the bare region name used after a disconnect.
        AppHost.waitForInRealTime(() -> "Connected to Optimal location".equals(title(notifications)), 20000);

        // Built alongside the running main activity; its clicks change app state that the
        // notification then follows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.easy_connect_off).performClick();
        // The notification must be removed, not just retitled, so the check is for null.
        AppHost.waitForInRealTime(() -> notifications.getNotification(1005) == null, 5000);
        settings.findViewById(R.id.easy_connect_on).performClick();
        AppHost.waitForInRealTime(() -> "Connected to Optimal location".equals(title(notifications)), 5000);

        TextView button = activity.findViewById(R.id.connect_profle);
        // While connected, a tap on the same control disconnects.
        activity.findViewById(R.id.connect_profile_inner).performClick();
        String connect = activity.getString(R.string.vpn_mainpage_button_connect);
        AppHost.waitForInRealTime(() -> button.getText().toString().equals(connect), 20000);
        // Without the "Connected to" prefix the title is only the region name.
        AppHost.waitForInRealTime(() -> "Optimal location".equals(title(notifications)), 5000);
    }

    /**
     * String.valueOf turns a null title into the text "null", so real null comes back only when no
     * notification 1005 is posted.
     */
    private static String title(ShadowNotificationManager notifications) {
        Notification notification = notifications.getNotification(1005);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
