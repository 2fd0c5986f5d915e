package com.cmcm.freevpn.monitor;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches which app is in the foreground, once a second while enabled, and tells auto-connect.
 * FreeVPNService owns the thread: it creates, enables, pauses and stops it.
 */
public final class AppMonitor {
    private static final long CHECK_MILLIS = 1000L;
    /**
     * How far back the usage events are read: an app that came to the front earlier than this is
     * not seen again until the next switch, which is all auto-connect needs.
     */
    private static final long EVENT_WINDOW_MILLIS = 60000L;

    private static final AppMonitor INSTANCE = new AppMonitor();

    public MonitorThread monitorThread;

    private AppMonitor() {
    }

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The package last moved to the foreground: from the usage events on Android 5.1 and later (they
     * need usage access), from the running tasks before. Null when it cannot be told.
     */
    static String getForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStats == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            UsageEvents events = usageStats.queryEvents(now - EVENT_WINDOW_MILLIS, now);
            String packageName = null;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
            return packageName;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager == null ? null : activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    public final class MonitorThread extends Thread {
        public final AtomicBoolean enabled = new AtomicBoolean(false);
        public final AtomicBoolean stopped = new AtomicBoolean(false);
        public final Object lock = new Object();

        public MonitorThread() {
            super("AppMonitor");
            setDaemon(true);
        }

        /**
         * Stops checking until enabled again; a thread that is also stopped ends.
         */
        public void pause() {
            enabled.set(false);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (!stopped.get()) {
                if (enabled.get()) {
                    check();
                }
                synchronized (lock) {
                    if (stopped.get()) {
                        break;
                    }
                    try {
                        // Paused, it sleeps until startAppMonitor or pause wakes it.
                        lock.wait(enabled.get() ? CHECK_MILLIS : 0L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        private void check() {
            Context context = FreeVPNApplication.getInstance();
            try {
                AutoConnectHelper.getInstance().onForegroundApp(context, getForegroundPackage(context));
            } catch (RuntimeException e) {
                // Without usage access or the service the check fails; the next one tries again.
            }
        }
    }
}
