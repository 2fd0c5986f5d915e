/*
 * Robolectric test that a first launch, with no install channel stored, ends with UNKNOWN stored
 * through PrefManager.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cmcm.freevpn.pref.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallChannelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /** With no channel stored the main screen asks the channel provider; with no answer it stores UNKNOWN. */
    @Test
    public void noChannelProviderStoresUnknown() throws Exception {
        // Precondition: nothing is stored yet, so the launch has to look the channel up.
        assertEquals("", PrefManager.getInstance().getInstallChannel());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup();
        // The value need not be set when setup() returns, so the test waits for any non-empty
        // value before checking it.
        AppHost.waitFor(() -> !PrefManager.getInstance().getInstallChannel().isEmpty(), 20000);
        assertEquals("UNKNOWN", PrefManager.getInstance().getInstallChannel());
    }
}
