package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

import java.util.Arrays;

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
        // A word of the served list, not of the built-in one, and its last.
        AppHost.server().setBlockWords(Arrays.asList("casino", "lottery"));
        // The placeholder ad's body names its unit, so this unit's ad holds the blocked word "lottery".
        System.setProperty("cmvpn_ad.admob_splash_native_high", "ca-app-pub-lottery/1");
        System.setProperty("cmvpn_ad.admob_splash_native", "ca-app-pub-plain/2");
        System.setProperty("cm_vpn.cloud_splash_ad_loading_timeout", "20");
    }

    /**
     * The splash drops an ad whose text holds a word of the downloaded block list and shows the next
     * provider's ad. The list is fetched by an earlier check, as on an earlier run.
     */
    @Test
    public void blockedWordDropsTheAd() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        SplashBlockFilter.getInstance().isAllowed("");
        AppHost.waitFor(() -> PrefManager.getInstance().getString("splash_block_list", "").contains("lottery"), 10000);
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
