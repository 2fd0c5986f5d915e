/*
 * Robolectric test, in native graphics mode on a fixed 360x640dp xhdpi screen, of cancelling and
 * of ending a session. The region first points at a port with no listener, so a connect stays
 * connecting until Back cancels it. A listener is then opened on that port and a second connect
 * succeeds. With the panel expanded, the test takes a screenshot and checks that each panel
 * control is fully visible above the first card. It sends a real down and up touch to the
 * disconnect control. Then it checks the result screen's session event, the history row and both
 * disconnect log entries.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.connection.ConnectedItem;
import com.cmcm.freevpn.connection.ConnectionRecords;
import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.ui.ConnectionInfoResultActivity;
import com.cmcm.freevpn.ui.view.PushTopView;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.ijinshan.common.kinfoc.KInfocClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DisconnectTest {
    private static CloudServer server;
    /**
     * Port found free at setup and reused later, when the test opens a listener on it to let the
     * second connect through.
     */
    private static int vpnPort;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        // nothing listens at the region's remote at first, so the engine keeps trying
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            vpnPort = free.getLocalPort();
        }
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, vpnPort);
    }

    /**
     * Back while connecting cancels the attempt; the connected panel shows above the cards, and a touch on its
     * disconnect control stops the engine, opens the session's result screen, stores the history row and sends the
     * disconnect report.
     */
    @Test
    public void backCancelsAndDisconnectShowsTheSession() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        TextView button = activity.findViewById(R.id.connect_profle);
        String connect = activity.getString(R.string.vpn_mainpage_button_connect);
        String connected = activity.getString(R.string.vpn_mainpage_button_connected);

        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.deliverServices();
        // Checked right after the tap and one delivery round, while the engine cannot reach the
        // remote.
        assertEquals(activity.getString(R.string.vpn_mainpage_connecting), button.getText().toString());
        // Back while connecting must bring the button back to connect.
        activity.onBackPressed();
        AppHost.waitFor(() -> button.getText().toString().equals(connect), 20000);
        // The sleep and a further delivery round give any late retry time to change the label, and
        // the next asserts rule that out.
        Thread.sleep(2000);
        AppHost.deliverServices();
        assertEquals(connect, button.getText().toString());
        assertNotEquals(7, ConnectionInfoManager.getInstance().connectionState);

        // Opens the listener on the saved port, so the region's remote now answers.
        AppHost.vpnRemote(vpnPort);
        activity.findViewById(R.id.connect_profile_inner).performClick();
        AppHost.waitFor(() -> button.getText().toString().equals(connected), 20000);
        // The 2500 ms wait keeps the session up long enough for the duration of at least 2000 ms
        // checked on the result event.
        Thread.sleep(2500);
        // the panel's expand animation runs on the main looper's clock, and ends with the virtual IP shown
        AppHost.waitForInRealTime(activity.findViewById(R.id.tv_virtual_ip)::isShown, 10000);
        // A 100 ms idle on the main looper runs pending frames before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.screenshot(activity, "main-screen-connected");
        // Child 1 is taken as the first card because child 0 of the list is the header spacer.
        View firstCard = ((PushTopView) activity.findViewById(R.id.pushTopView)).getRecycleView().getChildAt(1);
        int cardsTop = onScreen(firstCard).top;
        for (int id : new int[]{R.id.connect_profile_inner, R.id.tv_connected, R.id.tv_tap_to_disconnect,
                R.id.tv_virtual_ip, R.id.btn_tap_to_disconnect}) {
            View item = activity.findViewById(id);
            Rect shown = onScreen(item);
            // Each control must be shown, have its full height on screen and end at or above the
            // first card's top. The failure text names the resource and both positions.
            assertTrue(activity.getResources().getResourceEntryName(id) + " " + shown + " cards at " + cardsTop,
                    item.isShown() && shown.height() == item.getHeight() && shown.bottom <= cardsTop);
        }
        Rect control = onScreen(activity.findViewById(R.id.btn_tap_to_disconnect));
        long now = SystemClock.uptimeMillis();
        // A real down and up at the control's centre, 80 ms apart, goes through the activity's
        // touch dispatch. Any view lying over the control would take the touch, which performClick
        // would not reveal.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, control.centerX(), control.centerY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, control.centerX(), control.centerY(), 0));
        Intent result = AppHost.waitForActivity(ConnectionInfoResultActivity.class, 20000);
        // The result screen's intent carries the session as JSON under CONNECTION_INFO_EVENT,
        // which is read back into a ConnectionEvent.
        ConnectionEvent session = EventSerializer.fromJson(result.getStringExtra("CONNECTION_INFO_EVENT"), ConnectionEvent.class);
        assertTrue(session.duration >= 2000);
        assertTrue(session.upload > 0);
        assertTrue(session.avgUploadSpeed > 0);
        // Polled until the store returns a non-null list, as rows may be written after the result
        // screen opens.
        AppHost.waitFor(() -> ConnectionRecords.getInstance().getConnectedItems(-1, -1) != null, 5000);
        List<ConnectedItem> history = ConnectionRecords.getInstance().getConnectedItems(-1, -1);
        // Two connects were started, but only one row may exist.
        assertEquals(1, history.size());
        assertEquals("optimal:auto", history.get(0).regionId);
        // The KInfoc entry is checked at once; the analytics entry is polled. The trailing space
        // in each prefix keeps a longer event name from matching.
        assertTrue(logged(KInfocClient.TAG, "freevpn_disconnect "));
        AppHost.waitFor(() -> logged("FirebaseAnalytics", "event disconnect_click_disconnect "), 5000);
        assertEquals(connect, button.getText().toString());
    }

    /**
     * The rect covers only the part of the view visible on screen, so a clipped view shows a
     * smaller height than getHeight.
     */
    private static Rect onScreen(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        return shown;
    }

    /**
     * Returns true on the first log line for the tag whose message starts with the prefix, and
     * false if none does.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem row : ShadowLog.getLogsForTag(tag)) {
            if (row.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
