package com.cmcm.freevpn.location;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.pref.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * The location service asks the server replacement where the client is and keeps the answer; an answer of
     * (0, 0) is no position and keeps nothing, nor replaces what was kept.
     */
    @Test
    public void locationServiceKeepsTheClientsPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.setClientLocation(35.68, 139.69);
        // the VPN process's start runs the lookup
        AppHost.waitFor(() -> LocationManager.Companion.getCachedLocation() != null, 10000);
        Location kept = LocationManager.Companion.getCachedLocation();
        assertEquals(35.68, kept.getLatitude(), 1e-9);
        assertEquals(139.69, kept.getLongitude(), 1e-9);

        // the daily alarm runs it again, when the server has no position for the client
        server.setClientLocation(0, 0);
        String stored = PrefManager.getInstance().getString("location_disk_cache", "");
        app.startService(new Intent(app, LocationService.class));
        AppHost.deliverServices();
        Thread.sleep(1500);
        AppHost.deliverServices();
        assertEquals(stored, PrefManager.getInstance().getString("location_disk_cache", ""));
    }
}
