/*
 * Checks the app's start under Robolectric's plain runner, which creates the application before
 * the test body runs. The body first reads the service starts the process has already recorded. It
 * then waits through AppHost.waitFor, which hands those starts to the services and runs the main
 * looper, until the connection state leaves -2. Only after that wait does it check the registered
 * receivers and the stored prefs, because work that the services' starts trigger can write them.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartUpTest {

    /** The process start starts both services, binds ConnectionService and records the first launch. */
    @Test
    public void processStartBindsTheServiceAndRecordsTheFirstLaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // Only recorded starts are listed here, and none of them has reached onStartCommand yet;
        // AppHost.deliverServices does that later.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(ConnectionService.class.getName()));
        assertTrue(started.contains(FreeVPNService.class.getName()));

        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() != -2, 20000);

        boolean taskReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The |= keeps the flag true once any registered receiver's filter has the action, so
            // it does not matter which receiver or how many carry it.
            taskReceiver |= wrapper.getIntentFilter().hasAction("VPN_SERVICE_TASK_usa");
        }
        assertTrue(taskReceiver);
        // The default 0 makes a missing pref fail the > 0 check, and the upper bound rejects a
        // time later than now.
        long first = PrefManager.getInstance().getLong("app_first_launch_time", 0L);
        assertTrue(first > 0L && first <= System.currentTimeMillis());
        // With true as the default, this passes only if the app has stored false.
        assertFalse(PrefManager.getInstance().getBoolean("wish_wall_enabled", true));
    }
}
