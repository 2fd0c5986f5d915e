/*
 * Runs a full Wi-Fi scan on a WPA2 network and checks both screens. The main activity loads, moves
 * to tab 1 and shows the ssid, and a scan must start WifiScanResultActivity and log a KInfoc
 * report. The result screen is then built from the started intent and its rows are checked. Its
 * enhance-security button must return RESULT_OK and set wifi_test_card_pull_by_vpn; once that
 * result is fed back to the main activity, tab 0 must be selected.
 */
package com.cmcm.freevpn.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * On a WPA2 Wi-Fi network the scan button on tab 1 scans the network, runs the speed test against the
     * server, and opens the result screen; "enhance security" there sends the person back to the VPN tab.
     */
    @Test
    public void scanAndSpeedTestShowTheResultScreen() throws Exception {
        // A WPA2 capability string, so the network counts as secured rather than open.
        Networks.wifi("HomeNet", "02:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]");
        ActivityController<MainActivityPagerSlidingTab> main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivityPagerSlidingTab activity = main.get();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        activity.setCurrentPage(1);
        // The scan button exists only once the tab's view has been created, so the test waits for
        // it before reading the title or clicking.
        AppHost.waitFor(() -> activity.findViewById(R.id.scant_btn_main) != null, 5000);
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.wifi_title)).getText().toString());

        activity.findViewById(R.id.scant_btn_main).performClick();
        Intent started = AppHost.waitForResultScreen(activity);
        assertEquals(WifiScanResultActivity.class.getName(), started.getComponent().getClassName());
        // The report of the shown result: VPN off, a secure network, the test's seconds.
        assertTrue(ShadowLog.getLogsForTag("KInfoc").stream().anyMatch(
                l -> l.msg.matches("freevpn_wifi_security action=4&vpn=0&result=1&duration=\\d{1,2}&.*")));

        main.pause();
        WifiScanResultActivity result = Robolectric.buildActivity(WifiScanResultActivity.class, started).setup().get();
        assertEquals("HomeNet", text(result, R.id.action_bar_title));
        assertEquals(result.getString(R.string.vpn_net_test_sec_level, result.getString(R.string.vpn_net_test_sec_optimizable)),
                text(result, R.id.security_level_result_title));
        assertEquals(result.getString(R.string.vpn_wifi_item_vpn_subtitle_disconnected), text(result, R.id.vpn_connection_result));
        assertEquals(result.getString(R.string.vpn_wifi_item_ip_subtitle_exposed), text(result, R.id.ip_address_result));
        // Digits with an optional trailing plus sign, such as 3 or 10+.
        assertTrue(text(result, R.id.device_sharing_result).matches("\\d+\\+?"));
        assertTrue(mbps(text(result, R.id.download_speed_result)) > 0);
        assertTrue(mbps(text(result, R.id.upload_speed_result)) > 0);
        assertTrue(text(result, R.id.ping_speed_result).matches("\\d+ ms"));

        result.findViewById(R.id.enhance_security_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(PrefManager.getInstance().getBoolean("wifi_test_card_pull_by_vpn", false));
        AppHost.waitForInRealTime(() -> activity.mPager.getPagingEnabled(), 5000);
        // The result screen's RESULT_OK is passed to the main activity by hand; after resume it
        // must show tab 0.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        main.resume();
        assertEquals(0, activity.mPager.getCurrentItem());
    }

    /**
     * Throws ClassCastException when the view with this id is not a TextView, and
     * NullPointerException when there is no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "853.3 Mbps" gives 853.3. */
    static float mbps(String text) {
        assertTrue(text, text.endsWith(" Mbps"));
        return Float.parseFloat(text.substring(0, text.length() - 5));
    }
}
