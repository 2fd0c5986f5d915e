/*
 * Robolectric test of connects started as service intents while no activity is in front, where
 * failures show in VPNQuickConnectErrorActivity. The first intent asks for a connect to Japan with
 * too few points. The test builds the error screen that was launched, checks its message, and
 * checks that its button opens the main screen and finishes the error screen. The second intent,
 * an auto-connect made with the network removed, must show the no-internet text on the same
 * screen.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ui.VPNQuickConnectErrorActivity;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class QuickConnectErrorTest {

    /**
     * A connect from the notification (source 11) while the app is not in front fails on too few points with
     * the see-through error screen, whose button opens the main screen; without network it tells so there too.
     */
    @Test
    public void backgroundConnectFailuresOpenTheErrorScreen() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        // Delivered first so that work queued at app start is done before the connect intent
        // arrives.
        AppHost.deliverServices();

        app.startService(ConnectionService.buildConnectIntent(app, "jp", 0, 1, 11, 2, 10, "Japan", (byte) 0, "", true));
        Intent error = AppHost.waitForActivity(VPNQuickConnectErrorActivity.class, 10000);
        // The started activity is only recorded as an intent, so it is built from that intent to
        // run its dialog.
        VPNQuickConnectErrorActivity screen = Robolectric.buildActivity(VPNQuickConnectErrorActivity.class, error).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No region is added to the stub server here, yet the message names Japan, the name passed
        // in the intent.
        assertEquals("You need 10 more points to connect to Japan.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive_btn).performClick();
        Intent main = AppHost.waitForActivity(MainActivityPagerSlidingTab.class, 5000);
        assertEquals(10, main.getIntExtra("entry_from", 0));
        assertTrue(screen.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active info and the mobile slot are replaced; Wi-Fi is left as it was.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(none);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
        // A second start, this time built as an auto-connect, must lead to the same error screen.
        app.startService(ConnectionService.createAutoConnectIntent(app, "us", 0, 0));
        Intent noNetwork = AppHost.waitForActivity(VPNQuickConnectErrorActivity.class, 10000);
        Robolectric.buildActivity(VPNQuickConnectErrorActivity.class, noNetwork).setup();
        // Here the text is read from textview1 rather than message.
        assertEquals(app.getString(R.string.vpn_mainpage_no_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview1)).getText().toString());
    }
}
