package com.cmcm.freevpn.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import free.vpn.usa.unlock.proxy.leopard.R;

/** The notifier's classes read Robolectric's clock (instrumented), so the test moves past the 30 s after start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cmcm.freevpn.wifi")
public class UnknownWifiNoticeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * A Wi-Fi network not seen before raises notification 1008 when the main screen resumes, not in the
     * first 30 s after start; the network is then known, and tapping the notice opens the main screen with entry 3.
     */
    @Test
    public void unknownNetworkRaisesTheNoticeAfterTheFirst30Seconds() throws Exception {
        Networks.wifi("CafeNet", "02:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]");
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivityPagerSlidingTab> main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        // The start's check has run on the worker thread once a later post there has.
        CountDownLatch checked = new CountDownLatch(1);
        AsyncWorkerThread.getInstance().post(checked::countDown);
        assertTrue(checked.await(5, TimeUnit.SECONDS));
        assertNull(shadowOf(notifications).getNotification(1008));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        main.pause().resume();
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(1008) != null, 10000);
        Notification notice = shadowOf(notifications).getNotification(1008);
        assertEquals(app.getString(R.string.noti_1008_title), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(PrefManager.getInstance().getString("KONWN_WIFI_LIST", "").contains("CafeNet"));

        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivityPagerSlidingTab.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("entry_from", 0));
    }

    /**
     * A secure network whose name is part of a known one's is new all the same: notice 1008, and it is recorded.
     * The names are GBK, not UTF-8, so Android gives them in hex: 咖啡店 (bfa7b7c8b5ea) beside a known 咖啡店5G.
     */
    @Test
    public void networkNamedAsPartOfAKnownOneIsNew() throws Exception {
        Networks.wifi("咖啡店", "02:11:22:33:44:77", "[WPA2-PSK-CCMP][ESS]");
        Context app = RuntimeEnvironment.getApplication();
        // The connection carries the name's GBK bytes, as such a network sends them.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("咖啡店".getBytes("GBK")).setBssid("02:11:22:33:44:77").build());
        PrefManager.getInstance().putString("KONWN_WIFI_LIST", ",bfa7b7c8b5ea3547");
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivityPagerSlidingTab> main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        main.pause().resume();
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(1008) != null, 10000);
        assertEquals(",bfa7b7c8b5ea3547,bfa7b7c8b5ea", PrefManager.getInstance().getString("KONWN_WIFI_LIST", ""));
    }
}
