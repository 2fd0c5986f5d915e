/*
 * Walks the settings screen through its switches and the auto-connect entry's subtitle states.
 * After the connection state leaves -2, the check-in reminder and easy-connect controls are
 * clicked and checked against prefs and against the posted notification with id 1005. Then the
 * state the subtitle reads is changed step by step: a chosen package, the auto-connect switch,
 * usage access, and VPN consent. After each change a fresh SettingsActivity is opened, and the
 * test waits until the subtitle shows the expected string. The last state shows the chosen
 * package's icon in the subtitle.
 */
package com.cmcm.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The check-in reminder switch is stored; easy connect on keeps the connection notification up while idle,
     * through the connection service, and off takes it away; the auto-connect entry's subtitle follows its state:
     * inactive, disabled, the permission missing (usage access, then the VPN consent), the protected app's icon.
     */
    @Test
    public void settingsStoreTheSwitchesReachTheServiceAndShowTheAutoConnectState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls for up to 10000 ms until the service manager reports a connection state other than
        // -2, before any click that reaches the service.
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() != -2, 10000);
        // With nothing set up, the subtitle reads the inactive string; open also returns the
        // activity that the switch checks below use.
        SettingsActivity settings = open(app.getString(R.string.vpn_ac_subtitle_inactive));

        // The reminder starts checked, and one click turns it off and writes false; the read uses
        // a true default, so a missing key fails.
        assertTrue(settings.mCheckInReminderSwitch.isChecked());
        click(settings, R.id.check_in_reminder_item);
        assertFalse(settings.mCheckInReminderSwitch.isChecked());
        assertFalse(PrefManager.getInstance().getBoolean("daily_sign_in_reminder_switch", true));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The connected-only option starts selected with no notification 1005 posted. Choosing on
        // posts it while idle; choosing off removes it and also writes false to the
        // connection-notification pref.
        assertTrue(((Checkable) settings.findViewById(R.id.easy_connect_connected_on)).isChecked());
        assertNull(shadowOf(notifications).getNotification(1005));
        click(settings, R.id.easy_connect_on);
        assertTrue(((Checkable) settings.findViewById(R.id.easy_connect_on)).isChecked());
        assertTrue(PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false));
        assertNotNull(shadowOf(notifications).getNotification(1005));
        click(settings, R.id.easy_connect_off);
        assertFalse(PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false));
        assertFalse(PrefManager.getInstance().getBoolean("connection_noti_switch", true));
        assertNull(shadowOf(notifications).getNotification(1005));

        // Installs a package with a color-drawable icon, so the protected-app state has an icon to
        // show.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        shadowOf(app.getPackageManager()).setApplicationIcon(chat.packageName, new ColorDrawable(0xff00ff00));
        // as the auto-connect screens save the choice
        PrefManager.getInstance().putString("auto_conn_enabled_list", chat.packageName);
        // Called after the list is written; with the switch still off, the subtitle is expected to
        // read disabled.
        AutoConnectHelper.refresh();
        open(app.getString(R.string.vpn_ac_subtitle_disabled));
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        // With the switch on but usage access not granted, the subtitle reads the permission
        // string.
        open(app.getString(R.string.vpn_ac_subtitle_permission));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With usage access allowed, the subtitle still reads the permission string, because VPN
        // consent is still missing; the null prepare result below supplies that consent.
        open(app.getString(R.string.vpn_ac_subtitle_permission));
        ShadowVpnService.setPrepareResult(null);
        // Once both permissions are in place, the text reads "app protected" and the subtitle's
        // second child holds exactly one icon, for the one chosen package.
        settings = open("app protected");
        assertEquals(1, ((ViewGroup) subtitleView(settings).getChildAt(1)).getChildCount());
    }

    /** Opens the settings and waits until the auto-connect subtitle says the text. */
    private static SettingsActivity open(String subtitle) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The subtitle's third child is its text; the wait compares the whole string, polling up
        // to 10000 ms.
        TextView text = (TextView) subtitleView(settings).getChildAt(2);
        AppHost.waitFor(() -> text.getText().toString().equals(subtitle), 10000);
        return settings;
    }

    private static ViewGroup subtitleView(SettingsActivity settings) {
        return settings.findViewById(R.id.auto_connect_subtitle);
    }

    private static void click(SettingsActivity settings, int id) throws Exception {
        settings.findViewById(id).performClick();
        // Runs the service work the click queued, so the pref and notification checks see its
        // effect.
        AppHost.deliverServices();
    }
}
