package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class OpenAppAdTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
        // A short countdown, and a loading timeout that a busy test machine doesn't run into.
        System.setProperty("cm_vpn.cloud_splash_ad_showing_duration", "2");
        System.setProperty("cm_vpn.cloud_splash_ad_loading_timeout", "20");
    }

    /** A launch after the intro loads the open-app ad, shows it with its countdown, then folds it away; the title
     * bar's gift icon loads and shows a new one. */
    @Test
    public void launchShowsTheOpenAppAdWithItsCountdown() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        PrefManager.setCheckInShowTime(System.currentTimeMillis()); // today's check-in prompt came already
        // AdMob's native ads need the device's WebView.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        long before = System.currentTimeMillis();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        AppHost.waitFor(() -> activity.mSplashAdView.mAdContainer.getChildCount() > 0, 10000);

        View splash = activity.findViewById(R.id.splash_ad_layout);
        View shownAd = activity.mSplashAdView.mAdContainer.getChildAt(0);
        TextView title = activity.mSplashAdView.mAdContainer.findViewById(R.id.card_ad_title_txt);
        assertTrue(splash.isShown());
        assertTrue(title.isShown());
        assertTrue(title.getText().toString().startsWith("Ad ca-app-pub-"));
        assertTrue(activity.mSplashAdView.mAdSkipLayout.isShown());
        assertTrue(PrefManager.getInstance().getLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L) >= before);

        // The app's name plays its effect; the ad stays with its countdown until that runs out, and the splash then
        // folds into the title icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(title.isShown());
        TextView countDown = (TextView) activity.mSplashAdView.mAdSkipLayout.getChildAt(0);
        assertEquals("2", countDown.getText().toString());
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.getVisibility() == View.GONE;
        }, 10000);

        // The title bar's gift icon brings a newly loaded splash ad.
        activity.findViewById(R.id.common_title_bar_right_first_action_item).performClick();
        AppHost.waitFor(() -> activity.mSplashAdView.mAdContainer.getChildCount() > 0, 10000);
        assertNotSame(shownAd, activity.mSplashAdView.mAdContainer.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isShown());
        assertTrue(activity.mSplashAdView.mAdContainer.findViewById(R.id.card_ad_title_txt).isShown());
    }
}
