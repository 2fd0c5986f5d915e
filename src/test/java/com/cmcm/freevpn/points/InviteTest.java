/*
 * Drives install-referrer redemption and the invite-sharing screen through the running app,
 * against the stub cloud server that AppHost hands out once per class. install() delivers the
 * referrer broadcast and drains both the main looper and the app's worker looper, so the stored
 * preferences can be asserted as soon as it returns. launchMainScreen() starts the launcher
 * activity and waits until a user has logged in; the @After hook destroys the last screen it
 * launched. friendUid() makes a second account directly over HTTP, whose invite code can then be
 * redeemed, and started() polls an activity's queue of started intents for one of a given class.
 */
package com.cmcm.freevpn.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmcm.freevpn.ui.ChooseInviteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * Server state is shared by every case, and a point count only means something when compared
     * with one read earlier in the same case.
     */
    private static CloudServer server;
    /**
     * Holds only the most recently launched main screen; a case that relaunches overwrites it, so
     * it must destroy the earlier screen itself.
     */
    private ActivityController<MainActivityPagerSlidingTab> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeMainScreen() {
        // Null when no case in this run has launched the main screen yet.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The referrer's channel and invite code are kept at install; the main screen's refresh redeems the code: a
     * refused one (120) is dropped, a friend's marks the install as invited and gives the friend the points.
     */
    @Test
    public void installReferrerCodeIsRedeemedOnTheMainScreensRefresh() throws Exception {
        // The friend account is made before the installs, so its code exists on the server and its
        // starting points can be compared afterwards.
        String friendUid = friendUid("referrer-friend");
        int friendPoints = server.getPoints(friendUid);
        // An unknown code first: the refresh is expected to drop it without marking the install as
        // invited.
        install("utm_source=invite&utm_content=NOSUCH");
        assertEquals("invite", PrefManager.getInstance().getString("gp_channel", null));
        assertEquals("invite", PrefManager.getInstance().getString("vpn_install_channel", null));
        assertEquals("NOSUCH", PrefManager.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", null));
        launchMainScreen();
        // The emptied preference is the sign that the refresh has finished with the stored code,
        // whether it was accepted or refused.
        AppHost.waitFor(() -> PrefManager.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", "").isEmpty(), 20000);
        assertFalse(PrefManager.getInstance().getBoolean("INSTALL_FROM_UTM_CONTENT", false));
        // Destroyed here so that the next launch runs the refresh again with the new referrer;
        // @After then closes only the second screen.
        controller.pause().stop().destroy();

        // The second install replaces the stored code with the friend's real one.
        install("utm_source=invite&utm_content=" + server.getInviteCode(friendUid));
        launchMainScreen();
        AppHost.waitFor(() -> PrefManager.getInstance().getBoolean("INSTALL_FROM_UTM_CONTENT", false), 20000);
        assertEquals("", PrefManager.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", null));
        // The 30 points go to the owner of the code, not to the account on this install.
        assertEquals(friendPoints + 30, server.getPoints(friendUid));
    }

    /**
     * Task row 1 opens the invite screen with up to 8 of the installed messaging apps in the app's order, then
     * copy link and more; a share and the copied link carry the user's code.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void inviteScreenSharesTheUsersCode() throws Exception {
        // Ten packages in an order unlike the grid's; the expected grid below keeps eight of them
        // in its own order, so install order does not decide the layout.
        String[] installed = {"com.viber.voip", "com.example.notes", "org.telegram.messenger", "com.whatsapp",
                "com.skype.raider", "com.tencent.mm", "com.facebook.orca", "com.kakao.talk", "kik.android",
                "com.google.android.gm"};
        // Each package gets both a launcher filter and a text/plain share filter, so the package
        // manager reports all ten the same way.
        for (String pkg : installed) {
            installApp(pkg);
        }
        MainActivityPagerSlidingTab main = launchMainScreen();
        ((PagerSlidingTabStrip) main.findViewById(R.id.main_tab_strip)).tabsContainer.getChildAt(2).performClick();
        ListView rows = main.findViewById(R.id.task_list);
        // Row 1 can be clicked only after the list has laid out all four of its rows.
        AppHost.waitFor(() -> rows.getChildCount() == 4, 20000);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // started() consumes any other intents the main screen queued before the invite screen.
        Intent open = started(main, ChooseInviteActivity.class);
        ChooseInviteActivity invite = Robolectric.buildActivity(ChooseInviteActivity.class, open).setup().get();
        GridView grid = invite.findViewById(R.id.choose_invite_app_grid_layout);
        List<String> cells = new ArrayList<>();
        // Every adapter item is a PackageInfo, including the two pseudo-packages for copy link and
        // more at the end.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(((PackageInfo) grid.getAdapter().getItem(i)).packageName);
        }
        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.orca", "com.google.android.gm", "com.viber.voip",
                "com.skype.raider", "com.tencent.mm", "org.telegram.messenger", "com.kakao.talk", "fake.copy.link",
                "fake.load.more"), cells);
        String code = PrefManager.getInstance().getUserInfo().getInviteCode();

        // With the order asserted above, position 1 is the second messaging app, and the share
        // intent is aimed at that package.
        grid.performItemClick(null, 1, 0);
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.orca", share.getPackage());
        // startsWith, because the share text may carry more after the formatted code message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(invite.getString(R.string.vpn_share_link_code, code)));

        // Position 8 comes right after the eight apps, so it is the copy-link cell.
        grid.performItemClick(null, 8, 0);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends in the URL-encoded referrer, where "=" appears as %3D, so the
        // user's code is its final part.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("utm_content%3D" + code));
        assertEquals(invite.getString(R.string.vpn_invite_friends_copy), ShadowToast.getTextOfLatestToast());

        // An app removed while the screen is open (its icon goes with it) gets a blank cell when the grid is drawn again.
        shadowOf(invite.getPackageManager()).deletePackage("com.whatsapp");
        // The icon is cleared as well, as it would be for an app that is really gone.
        shadowOf(invite.getPackageManager()).setApplicationIcon("com.whatsapp", null);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        // Runs the main looper so that the grid redraws its cells before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Cell 0 held the first app; after the removal, its name text is a single space.
        assertEquals(" ", ((TextView) grid.getChildAt(0).findViewById(R.id.app_choose_name_txt)).getText().toString());
    }

    private MainActivityPagerSlidingTab launchMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null, 20000);
        return controller.get();
    }

    /** Play's referrer broadcast, as it comes at install; the receiver handles it on the app's worker thread. */
    private static void install(String referrer) throws Exception {
        // The broadcast is limited to this app's package, and the referrer is encoded once here,
        // so the receiver must decode it to find utm_source and utm_content.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", java.net.URLEncoder.encode(referrer, "UTF-8"));
        // Delivery is queued on the main looper; idling it runs the receiver, which passes the
        // work to the worker thread, and idling that looper second finishes the preference writes.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AsyncWorkerThread.getInstance().getLooper()).idle();
    }

    private static void installApp(String pkg) {
        // A minimal package whose application name equals its package name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Given an icon so that the grid has one to draw; the removal step in the sharing case
        // later clears it.
        pm.setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xff2196f3));
        // One activity per package, named pkg + ".Main", carries both filters.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // "text/plain" is a well-formed type, so this path only turns the checked exception
            // into a test failure.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(activity, send);
    }

    /**
     * A form-encoded login for the given device makes or finds that device's account; the reply is
     * read in full so the request has completed before the server is asked for the uid.
     */
    private static String friendUid(String device) throws Exception {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + "/v1/login/uuid").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("uuid=" + device).getBytes("UTF-8"));
        connection.getInputStream().readAllBytes();
        return server.getUidForDevice(device);
    }

    private static Intent started(Activity activity, Class<?> type) throws Exception {
        // A one-element array lets the lambda hand the matching intent out to the caller.
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent intent;
            // Each poll drains the queue, so intents of other classes are consumed and lost.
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
