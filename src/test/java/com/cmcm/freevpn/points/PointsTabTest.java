/*
 * Checks the points tab's scores, claims and the invite notice by tapping through the real UI and
 * comparing against the stub server's point counts. openPointsTab() waits until a score fetched
 * after the tap is stored and row 2 shows its "+10" label, so no case reads rows filled by an
 * earlier case. Before a case, server.setAdLimits() sets the cloud's interval between claims in
 * milliseconds and its daily count, while the @Before hook zeroes the app's local countdown; the
 * @After hook destroys the last main screen. post() and friendToken() let a second device act on
 * the server directly, outside the app.
 */
package com.cmcm.freevpn.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.GetScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

/**
 * The points tab (tab 2 of the main screen) and what its rows and the invite notice give, against the server
 * replacement. The cases share one app process and one server, as a person using the app through a day does.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTabTest {
    /**
     * Obtained once per class; point counts carry over between cases, so each case reads its own
     * starting value.
     */
    private static CloudServer server;
    /**
     * The last launched main screen, which closeMainScreen destroys.
     */
    private ActivityController<MainActivityPagerSlidingTab> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /** The cases share the app's settings: each starts with the previous claim's cooldown over. */
    @Before
    public void cooldownOver() {
        // Without this, the 30 s countdown left by an earlier claim would block a tap on row 2 in
        // the next case.
        PrefManager.getInstance().setCountDownTime(0);
    }

    @After
    public void closeMainScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The scores and the "+N" labels come from the cloud; the check-in due shows the red dots. */
    @Test
    public void pointsTabShowsTheScoresAndEachMissionsPoints() throws Exception {
        // A time of 0 means the tab has never been viewed, so the tab's red dot is expected to
        // show.
        PrefManager.getInstance().putLong("credit_tab_red_point_show_time", 0L); // not looked at today
        MainActivityPagerSlidingTab activity = launchMainScreen();
        View tabDot = tabs(activity).tabsContainer.getChildAt(2).findViewById(R.id.tab_red_point);
        assertEquals(View.VISIBLE, tabDot.getVisibility());

        ListView rows = openPointsTab(activity);
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        // The total is checked against the server's own count for this uid, not against a fixed
        // number.
        assertEquals(String.valueOf(server.getPoints(uid)), text(activity, R.id.total_score));
        // Rows 1 to 3 show the points that the cloud gives for each mission.
        assertEquals("+30", rowButton(rows, 1));
        assertEquals("+10", rowButton(rows, 2));
        assertEquals("+20~40", rowButton(rows, 3));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.red_point_view).getVisibility());
    }

    /** The ad, then the claim; the score screen shows the gain and the cooldown runs on the row. */
    @Test
    public void tapToGetPointsClaimsAfterTheAdAndStartsTheCooldown() throws Exception {
        // No interval between claims and 20 a day, so the claim below is accepted.
        server.setAdLimits(0, 20);
        MainActivityPagerSlidingTab activity = launchMainScreen();
        ListView rows = openPointsTab(activity);
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        int before = server.getPoints(uid);

        // Row 2 is the one labelled "+10", and the server adds exactly 10.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent score = started(activity, GetScoreActivity.class);

        assertEquals(before + 10, server.getPoints(uid));
        assertEquals(String.valueOf(before + 10), text(activity, R.id.total_score));
        Activity scoreScreen = Robolectric.buildActivity(GetScoreActivity.class, score).setup().get();
        assertEquals(scoreScreen.getString(R.string.activities_get_score_points, 10), text(scoreScreen, R.id.get_score_points));
        // The delta of 1 accepts 29 to 31, in case the countdown has ticked once before it is
        // read.
        assertEquals(30, PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0), 1.0);
        // The row shows the remaining seconds from the preference followed by " s".
        assertEquals(PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0) + " s", rowButton(rows, 2));
    }

    /** A claim the cloud refuses as too soon (110) or over the day's limit (111) shows its toast. */
    @Test
    public void refusedCreditClaimsShowTheirToasts() throws Exception {
        // A one-hour interval and two claims a day: the first tap is accepted, and the second
        // comes too soon (110).
        server.setAdLimits(3600L * 1000L, 2);
        MainActivityPagerSlidingTab activity = launchMainScreen();
        ListView rows = openPointsTab(activity);
        // tapToGet() zeroes the local countdown, so the second tap reaches the cloud and the
        // refusal comes from the server.
        tapToGet(activity, rows);
        started(activity, GetScoreActivity.class);

        tapToGet(activity, rows);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(activity.getString(R.string.vpn_pointpage_ad_error), ShadowToast.getTextOfLatestToast());

        // No interval but one claim a day: the first claim has already used the day's one, so the
        // next tap gets 111.
        server.setAdLimits(0, 1);
        // Cleared so that the wait below can only end on the new toast, not on the 110 toast.
        ShadowToast.reset();
        tapToGet(activity, rows);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(activity.getString(R.string.vpn_pointpage_ad_quota_exceeds), ShadowToast.getTextOfLatestToast());
    }

    /** The rewarded video's reward is claimed at its multiple; the toast and the score show it. */
    @Test
    public void rewardedVideoClaimsItsMultipleAndShowsTheReward() throws Exception {
        server.setAdLimits(0, 20);
        MainActivityPagerSlidingTab activity = launchMainScreen();
        ListView rows = openPointsTab(activity);
        String uid = PrefManager.getInstance().getUserInfo().getUid();
        int before = server.getPoints(uid);

        // Row 3 is the rewarded video, labelled "+20~40"; against this server it yields 20.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(activity.getString(R.string.vpn_pointpage_toast_gotreward, 20), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 20, server.getPoints(uid));
        assertEquals(String.valueOf(before + 20), text(activity, R.id.total_score));
    }

    /** Friends who joined with the user's code are told once, and the gain opens the score screen. */
    @Test
    public void friendsWhoJoinedAreToldOnceWithTheirPoints() throws Exception {
        // The first launch logs in, giving the user an invite code.
        launchMainScreen();
        String code = PrefManager.getInstance().getUserInfo().getInviteCode();
        // Closed before the friend redeems, so the next launch fetches the invite news anew.
        controller.pause().stop().destroy();
        // The friend's own token authorizes the request, and the user's code in the path names who
        // invited them.
        post("/v1/invite/" + code, friendToken("friend-device"), "{\"request_date\":\"\"}");

        MainActivityPagerSlidingTab activity = launchMainScreen();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vpn_dialog_invite_friends_subtitle_single),
                ((TextView) notice.findViewById(R.id.description)).getText().toString());
        // While the notice is up, the stored invited count is still 0.
        assertEquals(0, (long) PrefManager.getInstance().getUserInfo().getInvitedUser());

        notice.findViewById(R.id.tv_safe_browsing_dialog_goback).performClick();
        // Advances the main looper's clock by 300 ms, so a delayed start of the score screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The score screen carries 30, the same amount that row 1's "+30" label shows.
        assertEquals(30, (long) started(activity, GetScoreActivity.class).getIntExtra("extra_quota", 0));
    }

    private MainActivityPagerSlidingTab launchMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        return controller.get();
    }

    private static ListView openPointsTab(MainActivityPagerSlidingTab activity) throws Exception {
        // Taken before the tap, so that a last score time at or after it proves the fetch happened
        // for this opening.
        long since = System.currentTimeMillis();
        tabs(activity).tabsContainer.getChildAt(2).performClick();
        // The same list object is read in the wait below while the rows are filled.
        ListView rows = activity.findViewById(R.id.task_list);
        // Done when the score the tab fetched is in, and the rows show it.
        AppHost.waitFor(() -> PrefManager.getInstance().getLastScoreTime() >= since && rows.getChildCount() == 4
                && "+10".equals(rowButton(rows, 2)), 20000);
        return rows;
    }

    private static void tapToGet(MainActivityPagerSlidingTab activity, ListView rows) throws Exception {
        // Clears the local cooldown, so that only the server's limits decide the outcome of the
        // tap.
        PrefManager.getInstance().setCountDownTime(0);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
    }

    private static PagerSlidingTabStrip tabs(Activity activity) {
        return activity.findViewById(R.id.main_tab_strip);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowButton(ListView rows, int row) {
        // Reads the row's action button: a "+N" label or a countdown.
        return ((TextView) rows.getChildAt(row).findViewById(R.id.task_action_btn)).getText().toString();
    }

    /** The next activity of the given class that the activity started, skipping others. */
    private static Intent started(Activity activity, Class<?> type) throws Exception {
        // Used as a holder so the lambda can return the found intent to the caller.
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent intent;
            // Non-matching intents are consumed while the queue is drained.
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

    /** A friend's device logs in to the cloud; its access token. */
    private static String friendToken(String device) throws Exception {
        // Login is form-encoded with no token; the JSON reply's "token" field is the friend's
        // access token.
        String body = post("/v1/login/uuid", null, "uuid=" + device);
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
    }

    private static String post(String path, String token, String body) throws Exception {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A token means a JSON call to an authorized endpoint; without one, the body is a login
        // form.
        connection.setRequestProperty("Content-Type",
                token == null ? "application/x-www-form-urlencoded" : "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Codes of 400 and above are read from the error stream, so a refused call returns its
        // body instead of throwing.
        try (java.io.InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
