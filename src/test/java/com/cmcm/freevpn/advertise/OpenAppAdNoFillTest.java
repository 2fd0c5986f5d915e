/*
 * Launches the main screen under Robolectric with the ad stub set to no fill, then checks through
 * the captured analytics log and the view tree that the open-app ad load fails and the splash goes
 * away without showing an ad. The class setup sets the system properties once, before the test
 * builds any activity. The test seeds preferences, launches, and then polls the log and the splash
 * view.
 */
package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class OpenAppAdNoFillTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server comes first, and the properties below are set before the test builds the
        // activity that reads them.
        AppHost.server();
        System.setProperty("ads.nofill", "true");
        // The long loading timeout means the failure that gets logged comes from the no-fill
        // response (err=1001) and not from the timer.
        System.setProperty("cm_vpn.cloud_splash_ad_loading_timeout", "20");
    }

    /** With no fill: the open-app ad fails, the splash folds away empty and the main screen stays. */
    @Test
    public void noFillLeavesTheMainScreen() throws Exception {
        // Marking the intro as visited and today's check-in as shown lets the launch go straight
        // to the splash ad.
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        PrefManager.setCheckInShowTime(System.currentTimeMillis()); // today's check-in prompt came already
        // A package under the WebView name is registered with the shadow package manager, because
        // the ad code needs the device's WebView.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        // The splash view is taken before the waits so that its visibility can be polled after the
        // fold.
        View splash = activity.findViewById(R.id.splash_ad_layout);
        // Both AdMob providers report no fill (1001), the load fails (state 1 -> 7), and the splash folds into the
        // title icon.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("KInfoc").stream()
                .anyMatch(log -> log.msg.startsWith("freevpn_state from=1&to=7")), 10000);
        assertTrue(ShadowLog.getLogsForTag("KInfoc").stream()
                .anyMatch(log -> log.msg.startsWith("freevpn_ad_stat scene=10&step=2&source=6&err_type=2&err=1001")));
        AppHost.waitFor(() -> {
            // Each poll moves the paused main looper's clock 100 ms ahead, so posted steps and the
            // fold animation run; without this the visibility would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.getVisibility() == View.GONE;
        }, 10000);

        // No ad view was ever added to the container.
        assertEquals(0, activity.mSplashAdView.mAdContainer.getChildCount());
        assertTrue(activity.findViewById(R.id.connect_profile_inner).isShown());
    }
}
