/*
 * Stores sessions the way an earlier run would, connects and disconnects once through the main
 * screen, and reads the app's content provider to check what was stored and pruned. It then drops
 * the network to have the network session stored. Last, it opens the history screen and reads its
 * day chart and the app rows for each day. The helpers read the provider tables, format a day
 * label the way the screen does, and force layouts so the RecyclerView binds its rows.
 */
package com.cmcm.freevpn.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ui.ConnectHistoryActivity;
import com.cmcm.freevpn.ui.history.ConnectHistoryContract;
import com.cmcm.freevpn.ui.view.ConnectHistoryChartView;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryTest {
    /**
     * The provider's tables are queried directly, so storage is checked apart from the screen.
     */
    private static final Uri CONNECTED_INFO =
            Uri.parse("content://com.cmcm.freevpn.provider.connection_provider_usa/connected_info");
    private static final Uri NETWORK_INFO =
            Uri.parse("content://com.cmcm.freevpn.provider.connection_provider_usa/network_info");

    /** The region's VPN remote: the engine's connections wait in its backlog. */
    private static ServerSocket remote;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the socket never accepts, and the backlog of 10 holds the
        // engine's connections.
        remote = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        AppHost.server().addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, remote.getLocalPort());
    }

    /** A session an earlier run stored: at noon daysAgo days back, two minutes, 3000 bytes down and 1000 up. */
    private static void storedSession(int daysAgo) {
        // Only the hour and minute are set; seconds and milliseconds keep the current values,
        // which the later minute-level "12:00" ignores.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, -daysAgo);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        ConnectedItem item = new ConnectedItem();
        item.sessionId = "earlier-" + daysAgo;
        item.regionId = "us";
        item.startTime = noon.getTimeInMillis();
        // 120000 ms is shown as "02:00"; 3000 + 1000 = 4000 bytes is the day's traffic and shows
        // as "3.91KB" (4000 / 1024 ≈ 3.906).
        item.duration = 120000;
        item.download = 3000;
        item.upload = 1000;
        item.sourceApp = "com.example.browser";
        ConnectionRecords.getInstance().saveConnectedItem(item);
    }

    /**
     * Rows come ordered by start_time, so each day's summary row (region "day_info_region") sits
     * next to its sessions.
     */
    private static List<String> regionsStored() {
        List<String> regions = new ArrayList<>();
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CONNECTED_INFO, new String[] {"region_id"}, null, null, "start_time")) {
            while (rows.moveToNext()) {
                regions.add(rows.getString(0));
            }
        }
        return regions;
    }

    private static int networkSessionsStored() {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NETWORK_INFO, null, null, null, null)) {
            return rows.getCount();
        }
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // US locale and MM/dd, so the labels compare as strings with the chart's date labels.
        return new SimpleDateFormat("MM/dd", Locale.US).format(day.getTime());
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and the
     * lookup fails.
     */
    private static List<String> appRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.app_date, R.id.app_time, R.id.app_duration, R.id.app_traffic}) {
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Robolectric gives the view no real layout pass, so this measures and lays it out at
     * 1080x4000 to make the RecyclerView create and bind its visible rows.
     */
    private static void layOut(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * A connect and disconnect store the session and the day's totals, the network session is stored when the
     * network drops, rows past 35 days are dropped, and the history screen shows the days with their traffic and,
     * for a chosen day, its app rows.
     */
    @Test
    public void sessionsAreStoredAndShownByDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each package gets its own drawable, so assertSame can prove which app's icon a row used.
        Drawable ownIcon = new ColorDrawable(0xff00aa00);
        Drawable browserIcon = new ColorDrawable(0xff0000aa);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), ownIcon);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.browser", browserIcon);
        // 3 days back stays within 35 days; 40 days back is past it and should be pruned.
        storedSession(3);
        storedSession(40);

        // The connect waits until the connection state leaves -2.
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() != -2, 5000);
        MainActivityPagerSlidingTab main = Robolectric.buildActivity(MainActivityPagerSlidingTab.class).setup().get();
        TextView region = main.findViewById(R.id.start_profile);
        AppHost.waitFor(() -> region.getText().length() > 0, 20000);
        main.findViewById(R.id.connect_profile_inner).performClick();
        // The connect tap asks for VPN consent through an activity for result; answering RESULT_OK
        // after a null prepare result lets the connect go on.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> VpnServiceManager.getInstance().getConnectionState() == 7, 20000);
        long connectedAt = System.currentTimeMillis();
        // More than 2.5 s connected means the session lasts at least 2 s, which the "00:0[2-9]"
        // duration check relies on.
        AppHost.waitFor(() -> System.currentTimeMillis() - connectedAt > 2500, 5000);
        main.findViewById(R.id.btn_tap_to_disconnect).performClick();
        AppHost.waitFor(() -> regionsStored().contains("optimal:auto"), 20000);
        assertTrue(ConnectionStates.isIdleState(VpnServiceManager.getInstance().getConnectionState()));
        // the 40 days old session and its day are gone; today's and the one of 3 days back are kept, each with its day
        AppHost.waitFor(() -> regionsStored().size() == 4, 5000);
        // Four rows in start order: the day row and session from 3 days back, then today's day row
        // and session.
        assertEquals(Arrays.asList("day_info_region", "us", "day_info_region", "optimal:auto"), regionsStored());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a connectivity broadcast, the app records its network session
        // as ended.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> networkSessionsStored() == 1, 5000);

        ConnectHistoryActivity history = Robolectric.buildActivity(ConnectHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getAdapter() != null, 5000);
        layOut(list);
        // The chart is the list's first child, and its dayModelList runs oldest day first.
        ConnectHistoryChartView chart = (ConnectHistoryChartView) list.getChildAt(0);
        List<String> days = new ArrayList<>();
        for (ConnectHistoryContract.DayRecord record : chart.dayModelList) {
            days.add(record.getDateLabel());
        }
        assertEquals(Arrays.asList(day(3), day(0)), days);
        // 4000 is the stored session's 3000 bytes down plus its 1000 bytes up.
        assertEquals(4000, chart.dayModelList.get(0).getTraffic());
        assertTrue(chart.dayModelList.get(1).getTraffic() > 0);

        // a day's bar shows its totals and its app rows: date, start, duration and bytes, with the source app's icon
        layOut(chart);
        // The second bar is today's; clicking a bar fills the list with that day's rows, and
        // layOut binds them.
        chart.getChildAt(1).performClick();
        layOut(list);
        // Five items, and the app row read is at position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> today = appRow(list, 4);
        assertEquals(day(0), today.get(0));
        assertTrue(today.get(2).matches("00:0[2-9]"));
        assertSame(ownIcon, ((ImageView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.app_icon)).getDrawable());

        chart.getChildAt(0).performClick();
        layOut(list);
        assertEquals(Arrays.asList(day(3), "12:00", "02:00", "3.91KB"), appRow(list, 4));
        assertSame(browserIcon, ((ImageView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.app_icon)).getDrawable());
    }
}
