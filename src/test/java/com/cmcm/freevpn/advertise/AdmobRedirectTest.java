/*
 * Robolectric test that starting the ads SDK's AdActivity by component name is redirected to
 * AdmobAdActivity in a new, cleared task. It also checks that this activity finishes shortly after
 * being resumed from its own click-through.
 */
package com.cmcm.freevpn.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cmcm.freevpn.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobRedirectTest {
    /** The ads SDK's AdActivity runs as AdmobAdActivity in a task of its own and ends after the click-through. */
    @Test
    public void adActivityRunsAsAdmobAdActivityInItsOwnTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent().setComponent(
                new ComponentName(app.getPackageName(), "com.google.android.gms.ads.AdActivity")));

        // Robolectric records the start without running it, so the recorded intent shows where the
        // request was sent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdmobAdActivity.class.getName(), started.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags and comparing to the mask passes only when both are set; other
        // flags may also be present.
        assertEquals(task, started.getFlags() & task);

        // The ad opens its click-through; coming back to the ad ends it.
        ActivityController<AdmobAdActivity> controller = Robolectric.buildActivity(AdmobAdActivity.class, started).setup();
        AdmobAdActivity activity = controller.get();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/ad")));
        controller.pause().resume();
        // Checked right after resume: the activity is not finished at once.
        assertFalse(activity.isFinishing());
        AppHost.waitFor(() -> {
            // Each poll advances the main looper 50 ms so delayed finishing work can run; the
            // limit given is 5000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.isFinishing();
        }, 5000);
    }
}
