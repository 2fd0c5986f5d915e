package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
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

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class SplashBlockFilterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
        // The placeholder ad's body names its unit, so this unit's ad holds the blocked word "virus".
        System.setProperty("cmvpn_ad.admob_splash_native_high", "ca-app-pub-virus/1");
        System.setProperty("cmvpn_ad.admob_splash_native", "ca-app-pub-plain/2");
        System.setProperty("cm_vpn.cloud_splash_ad_loading_timeout", "20");
    }

    /** J25: the splash drops an ad whose text holds a blocked word and shows the next provider's ad. */
    @Test
    public void blockedWordDropsTheAd() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        PrefManager.setCheckInShowTime(System.currentTimeMillis()); // today's check-in prompt came already
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        AppHost.waitFor(() -> activity.mSplashAdView.mAdContainer.getChildCount() > 0, 10000);

        TextView title = activity.mSplashAdView.mAdContainer.findViewById(R.id.card_ad_title_txt);
        assertEquals("Ad ca-app-pub-plain/2", title.getText().toString());
    }
}
