/*
 * A Robolectric test of FreeVPNService through the app's own service starts and broadcasts. It
 * sets auto-connect prefs, lets AppHost deliver the services, and gets the running service
 * instance. It then sends command 39 to show the tutorial panel and checks the panel's views in
 * the window manager and the KInfoc row reported for it. Screen off and on broadcasts are checked
 * against the AppMonitor thread's enabled flag and the ad schedule alarm. Each broadcast or start
 * takes effect only after AppHost.deliverServices().
 */
package com.cmcm.freevpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.monitor.AppMonitor;
import com.cmcm.freevpn.pref.PrefManager;
import com.ijinshan.common.kinfoc.KInfocClient;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import free.vpn.usa.unlock.proxy.leopard.R;

@RunWith(RobolectricTestRunner.class)
public class FreeVPNServiceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the class's tests, so the app's cloud calls have the stub server to
        // reach.
        AppHost.server();
    }

    /**
     * The background service the app starts stays up with the foreground-app monitor running; command 39 shows
     * the tutorial panel for its type, step and title and reports it; the screen going off pauses the monitor and the
     * hourly ad schedule, and coming on resumes both.
     */
    @Test
    public void backgroundServiceShowsTheTutorialAndFollowsTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These prefs are set before the services are delivered, so the service starts with
        // auto-connect on and one app listed.
        PrefManager.getInstance().putBoolean("auto_connect_switch", true);
        PrefManager.getInstance().putString("auto_conn_enabled_list", "com.example.browser");
        AppHost.deliverServices();
        FreeVPNService service = (FreeVPNService) AppHost.service(new ComponentName(app, FreeVPNService.class));
        // isStoppedBySelf is false while the service has not stopped itself after starting.
        assertFalse(shadowOf(service).isStoppedBySelf());
        AppMonitor.MonitorThread monitor = AppMonitor.getInstance().monitorThread;
        assertTrue(monitor.isAlive());
        assertTrue(monitor.enabled.get());

        Intent tutorial = new Intent(app, FreeVPNService.class).putExtra("command", 39)
                .putExtra("tutorial_type", 2).putExtra("title_type", 1).putExtra("tutorial_step", 1)
                .putExtra("param", new Intent().putExtra("title_type", 1));
        app.startService(tutorial);
        AppHost.deliverServices();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The most recently added window view is taken to be the tutorial panel.
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(app.getString(R.string.tutorial_panel_title_next), text(panel, R.id.tutorial_title));
        assertEquals(app.getString(R.string.tutorial_panel_step, 1), text(panel, R.id.tutorial_step));
        assertEquals(app.getString(R.string.tutorial_panel_text_2), text(panel, R.id.tutorial_text));
        assertTrue(reported("freevpn_autoconnect item=4&op=1&"));
        panel.findViewById(R.id.tutorial_close).performClick();
        // The close button removes the panel from the window manager.
        assertFalse(windows.getViews().contains(panel));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Screen on first, so the ad schedule exists before screen off is shown to remove it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.deliverServices();
        assertNotNull(adSchedule(alarms));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.deliverServices();
        assertFalse(monitor.enabled.get());
        assertNull(adSchedule(alarms));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.deliverServices();
        assertTrue(monitor.enabled.get());
        assertNotNull(adSchedule(alarms));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * True when any KInfoc log row starts with this prefix, so the rest of the row is not checked.
     */
    private static boolean reported(String start) {
        for (ShadowLog.LogItem row : ShadowLog.getLogsForTag(KInfocClient.TAG)) {
            if (row.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ad schedule's PendingIntent, found by its intent action, or null when no such alarm is
     * scheduled.
     */
    private static PendingIntent adSchedule(AlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if ("com.cmcm.freevpn.ad.schedule".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }
}
