/*
 * Covers the speed test on mobile data. On LTE, the main activity is launched, awaited until user
 * info arrives, and then handed an intent with entry_from 107 between pause and resume, as a
 * second launch would deliver it. That must select tab 1 and start a result screen with
 * wifi_data_type 2. The result screen is then built from that intent and closed, and its cancel
 * result is fed back to the main activity. After that, the scan button must start a second result
 * screen of the same type.
 */
package com.cmcm.freevpn.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class MobileSpeedTestTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * On mobile data a card's entry 107 opens tab 1 and runs only the speed test, whose result screen shows
     * speeds and no security rows; after that screen is closed, the scan button runs and shows a second test.
     */
    @Test
    public void speedTestOnlyFromEntry107AndAgainFromTheButton() throws Exception {
        // Set before the activity is built, so the activity is created while the device is already
        // on mobile data.
        Networks.lte();
        ActivityController<MainActivityPagerSlidingTab> main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivityPagerSlidingTab activity = main.get();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);

        // newIntent is delivered between pause and resume, which is the order Android uses for an
        // activity that is already running.
        main.pause();
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivityPagerSlidingTab.class)
                .putExtra("entry_from", 107));
        main.resume();
        assertEquals(1, activity.mPager.getCurrentItem());
        Intent first = AppHost.waitForResultScreen(activity);
        assertEquals(2, first.getIntExtra("wifi_data_type", 0));
        // speed_digit must parse as a number above 0; text that does not parse fails with
        // NumberFormatException rather than with an assert.
        assertTrue(Float.parseFloat(((TextView) activity.findViewById(R.id.speed_digit)).getText().toString()) > 0);

        main.pause();
        WifiScanResultActivity result = Robolectric.buildActivity(WifiScanResultActivity.class, first).setup().get();
        assertEquals(result.getString(R.string.vpn_net_test_cellular_data),
                ((TextView) result.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.security_level_result_container).getVisibility());
        assertTrue(WifiScanTest.mbps(((TextView) result.findViewById(R.id.download_speed_result)).getText().toString()) > 0);
        result.findViewById(R.id.action_bar_close_button).performClick();
        assertTrue(result.isFinishing());
        // receiveResult hands RESULT_CANCELED for the first intent to the activity's
        // onActivityResult, as closing the result screen would.
        shadowOf(activity).receiveResult(first, Activity.RESULT_CANCELED, null);
        main.resume();

        // Waits in real time, up to 5 s, for the pager to allow paging again before the second
        // scan.
        AppHost.waitForInRealTime(() -> activity.mPager.getPagingEnabled(), 5000);
        activity.findViewById(R.id.scant_btn_main).performClick();
        // Again 2: on mobile data, the scan button's test has the same type as the one started
        // from entry 107.
        assertEquals(2, AppHost.waitForResultScreen(activity).getIntExtra("wifi_data_type", 0));
    }

}
