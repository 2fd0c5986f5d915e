package com.cmcm.freevpn.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.DailyCheckInActivity;
import com.cmcm.freevpn.ui.GetScoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * J18: the launch dialog and the check-in row both check in through the cloud; the first of the day opens the
     * score screen with the day's points, and the dialog's button then gets "already checked in" (code 100).
     */
    @Test
    public void checkInOncePerDayFromTheRowOrTheLaunchDialog() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        MainActivityPagerSlidingTab main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Checked in 0 days in a row", text(prompt.findViewById(R.id.consecutive_check_in_text_view)));
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        int before = server.getPoints(uid);

        ((PagerSlidingTabStrip) main.findViewById(R.id.main_tab_strip)).tabsContainer.getChildAt(2).performClick();
        ListView rows = main.findViewById(R.id.task_list);
        AppHost.waitFor(() -> rows.getChildCount() == 4, 20000);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        DailyCheckInActivity checkIn = Robolectric.buildActivity(DailyCheckInActivity.class,
                started(main, DailyCheckInActivity.class)).setup().get();
        checkIn.findViewById(R.id.check_in_btn).performClick();
        Intent score = started(checkIn, GetScoreActivity.class);
        assertEquals(20, score.getIntExtra("extra_quota", 0));
        assertEquals(before + 20, server.getPoints(uid));
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo().getSigninDays() == 1, 20000);
        assertEquals("Checked in 1 day in a row", text(checkIn.findViewById(R.id.consecutive_check_in_text_view)));
        assertFalse(checkIn.findViewById(R.id.check_in_btn).isEnabled());

        prompt.findViewById(R.id.auto_check_in_switch).performClick();
        assertFalse(PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));
        prompt.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != prompt, 20000);
        Dialog checked = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.vpn_dialog_checked_title), text(checked.findViewById(de.blinkt.openvpn.R.id.title)));
        assertEquals(before + 20, server.getPoints(uid));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }
}
