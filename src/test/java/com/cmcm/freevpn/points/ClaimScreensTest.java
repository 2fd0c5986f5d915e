package com.cmcm.freevpn.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.DailyCheckInActivity;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.NotificationMissionActivity;
import com.cmcm.freevpn.ui.PromotionCodeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
/**
 * The screens that claim points from the cloud outside the points tab: the daily check-in, the invite code and the
 * gift notification. The cases share one app process and one server; none redeems what another needs.
 */
public class ClaimScreensTest {
    private static CloudServer server;

    private ActivityController<MainActivityPagerSlidingTab> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /** The main screen closes after each case, and with it the dialogs it queued. */
    @After
    public void closeMainScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The launch dialog and the check-in row both check in through the cloud; the first of the day opens the
     * score screen with the day's points, and the dialog's button then gets "already checked in" (code 100).
     */
    @Test
    public void checkInOncePerDayFromTheRowOrTheLaunchDialog() throws Exception {
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        MainActivityPagerSlidingTab main = launchMainScreen();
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
        AppHost.waitFor(() -> "Checked in 1 day in a row".equals(text(checkIn.findViewById(R.id.consecutive_check_in_text_view))),
                20000);
        assertFalse(checkIn.findViewById(R.id.check_in_btn).isEnabled());

        prompt.findViewById(R.id.auto_check_in_switch).performClick();
        assertFalse(PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));
        prompt.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != prompt, 20000);
        Dialog checked = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.vpn_dialog_checked_title), text(checked.findViewById(de.blinkt.openvpn.R.id.title)));
        assertEquals(before + 20, server.getPoints(uid));
    }

    /**
     * Drawer item 5's screen refuses an empty code itself and has the cloud validate the others: unknown (120)
     * and own (121) codes show the invalid-code dialog, a friend's code is accepted with its points, a second one
     * (122) is refused, and the drawer then shows "already invited" instead of the screen.
     */
    @Test
    public void inviteCodeIsValidatedAndCountsOnce() throws Exception {
        MainActivityPagerSlidingTab main = launchMainScreen();
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        String friendUid = friendUid("code-friend");
        int before = server.getPoints(uid);
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 0);
        PromotionCodeActivity screen = Robolectric.buildActivity(PromotionCodeActivity.class,
                started(main, PromotionCodeActivity.class)).setup().get();

        ShadowToast.reset();
        submit(screen, " ");
        assertEquals(screen.getString(R.string.activities_promotion_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        String invalid = screen.getString(R.string.vpn_invite_friends_invaild_dialog_title);
        assertEquals(invalid, answer(submit(screen, "NOSUCH")));
        assertEquals(invalid, answer(submit(screen, PrefManager.getInstance().getUserInfo().getInviteCode())));
        assertEquals(before, server.getPoints(uid));
        assertEquals(screen.getString(R.string.vpn_invite_friends_success_dialog_title),
                answer(submit(screen, server.getInviteCode(friendUid))));
        assertEquals(before + 30, server.getPoints(uid));
        assertEquals(invalid, answer(submit(screen, server.getInviteCode(friendUid("code-friend-2")))));
        assertEquals(before + 30, server.getPoints(uid));

        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 0);
        assertEquals(main.getString(R.string.vpn_invite_friends_invited_dialog_title),
                text(ShadowDialog.getLatestDialog().findViewById(de.blinkt.openvpn.R.id.title)));
    }

    /**
     * The gift notification's screen (launch behaviour 2) claims the gift, shows the points, then the ad and
     * the main screen (entry 7); an unknown gift (170) and a second claim (171) show their toasts and go home.
     */
    @Test
    public void giftNotificationClaimsTheGiftOnce() throws Exception {
        server.addGift(7001, 25);
        launchMainScreen();
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        int before = server.getPoints(uid);

        NotificationMissionActivity mission = openGift(7001);
        Intent score = started(mission, GetScoreActivity.class);
        assertEquals(25, score.getIntExtra("extra_quota", 0));
        assertEquals(before + 25, server.getPoints(uid));
        shadowOf(mission).receiveResult(score, Activity.RESULT_OK, null);
        assertEquals(7, started(mission, MainActivityPagerSlidingTab.class).getIntExtra("entry_from", 0));
        assertTrue(mission.isFinishing());

        mission = openGift(7001);
        assertEquals(7, started(mission, MainActivityPagerSlidingTab.class).getIntExtra("entry_from", 0));
        assertEquals(mission.getString(R.string.vpn_cloud_noti_claimed), ShadowToast.getTextOfLatestToast());
        mission = openGift(7002);
        assertEquals(7, started(mission, MainActivityPagerSlidingTab.class).getIntExtra("entry_from", 0));
        assertEquals(mission.getString(R.string.vpn_cloud_noti_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 25, server.getPoints(uid));
    }

    /**
     * Back from the score page the gift screen starts again without a second claim, which the cloud refuses
     * (171) with a toast that closes the screen; a later tap's refused claim marks when that answer would be in.
     */
    @Test
    public void giftScreenClaimsOnceWhenItStartsAgain() throws Exception {
        server.addGift(7003, 25);
        launchMainScreen();
        ActivityController<NotificationMissionActivity> gift = Robolectric.buildActivity(NotificationMissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationMissionActivity.class)
                        .putExtra("gift_id", 7003).putExtra("launch_behavior", 2)).setup();
        started(gift.get(), GetScoreActivity.class);

        gift.pause().stop().restart().start().resume();
        started(openGift(7003), MainActivityPagerSlidingTab.class);
        assertFalse(gift.get().isFinishing());
    }

    /** The gift notification's tap. */
    private static NotificationMissionActivity openGift(int giftId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationMissionActivity.class)
                .putExtra("gift_id", giftId).putExtra("launch_behavior", 2);
        return Robolectric.buildActivity(NotificationMissionActivity.class, intent).setup().get();
    }

    /** Enters the code and taps the button; the dialog that the answer opens, if any. */
    private static Dialog submit(PromotionCodeActivity screen, String code) throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.promotion_code_input)).setText(code);
        screen.findViewById(R.id.promotion_code_submit).performClick();
        AppHost.waitFor(() -> screen.findViewById(R.id.promotion_code_submit).isEnabled(), 20000);
        return ShadowDialog.getLatestDialog() != shown ? ShadowDialog.getLatestDialog() : null;
    }

    /** The dialog's title; then the person taps its button. */
    private static String answer(Dialog dialog) {
        String title = text(dialog.findViewById(de.blinkt.openvpn.R.id.title));
        dialog.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        return title;
    }

    private MainActivityPagerSlidingTab launchMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        return controller.get();
    }

    private static String friendUid(String device) throws Exception {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + "/v1/login/uuid").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("uuid=" + device).getBytes("UTF-8"));
        connection.getInputStream().readAllBytes();
        return server.getUidForDevice(device);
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
