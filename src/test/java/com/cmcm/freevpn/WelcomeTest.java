/*
 * Robolectric test of the first-start intro. After 500 ms on the main looper, the main screen
 * starts WelcomeActivity. Its dialog pages through three intro views, links the terms and then the
 * privacy policy, stores the visited flag, and closes with a logged start event. A second launch
 * of the main screen then starts no intro. welcomeStarted drains the recorded started intents to
 * find the intro's.
 */
package com.cmcm.freevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.AboutActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    /** The first start opens the intro after 500 ms; once it has shown, the next start goes straight on. */
    @Test
    public void firstStartShowsTheIntroOnce() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivityPagerSlidingTab> main =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup();
        // Advances the paused main looper by the delay the intro start waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent welcome = welcomeStarted(main.get());

        // Launched by hand from the captured intent, since Robolectric records activity starts
        // instead of running them.
        WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView title = pager.getChildAt(0).findViewById(R.id.intro_title);
        assertEquals(dialog.getContext().getString(R.string.vpn_intro_safe_title), title.getText().toString());
        TextView policy = dialog.findViewById(R.id.about_policy);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals(AboutActivity.getTermsUrl(), links[0].getURL());
        assertEquals(AboutActivity.getPrivacyUrl(), links[1].getURL());
        // The flag is already set while the dialog shows, before any button is pressed.
        assertTrue(PrefManager.getInstance().getBoolean("vpn_intro_visited", false));

        dialog.findViewById(R.id.get_start_btn).performClick();
        // Runs the work the click posted, so the dismissal and the finish become visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(intro.isFinishing());
        boolean startReported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KInfoc")) {
            // |= keeps the flag true once any KInfoc row starts with the page-view prefix.
            startReported |= item.msg.startsWith("freevpn_page_view page=1&action=2");
        }
        assertTrue(startReported);

        // Torn down so the second launch starts from a fresh activity.
        main.pause().stop().destroy();
        ActivityController<MainActivityPagerSlidingTab> again =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The intro has been shown once, so the same 500 ms wait now yields no intro intent.
        assertEquals(null, welcomeStarted(again.get()));
    }

    private static Intent welcomeStarted(MainActivityPagerSlidingTab activity) {
        Intent intent;
        // Pops queued started intents until one names WelcomeActivity; intents before it are
        // dropped, and null comes back once the queue is empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents with no component are skipped instead of being dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }
}
