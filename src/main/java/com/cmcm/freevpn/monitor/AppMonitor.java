package com.cmcm.freevpn.monitor;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.ConnectedAdRequestHelper;
import com.cmcm.freevpn.advertise.ConnectedAdWhiteList;
import com.cmcm.freevpn.advertise.ConnectedInterstitialHelper;
import com.cmcm.freevpn.advertise.InterAdActivity;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches which app is in the foreground, once a second while enabled, and tells auto-connect; while
 * connected it shows the pending connected interstitial over that app (InterAdActivity).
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

        /**
         * The connected interstitial that InterAdActivity was last started for, so it is started once.
         */
        private AdController startedAd;

        private void check() {
            Context context = FreeVPNApplication.getInstance();
            try {
                String packageName = getForegroundPackage(context);
                AutoConnectHelper.getInstance().onForegroundApp(context, packageName);
                showConnectedAd(context, packageName);
            } catch (RuntimeException e) {
                // Without usage access or the service the check fails; the next one tries again.
            }
        }

        /**
         * While connected, the interstitial that the REQUEST_AD alarm loaded is shown over another white-listed app
         * in front once ConnectedInterstitialHelper allows it (interval since the last one, new user, daily limit).
         */
        private void showConnectedAd(Context context, String packageName) {
            if (!ConnectedAdRequestHelper.isConnected() || packageName == null
                    || packageName.equals(context.getPackageName())) {
                return;
            }
            ConnectedInterstitialHelper helper = ConnectedInterstitialHelper.getInstance();
            AdController ad = helper.pendingAd;
            if (ad == null || ad == startedAd || !helper.canShowAd()
                    || !ConnectedAdWhiteList.getInstance().isWhiteListed(packageName)) {
                return;
            }
            startedAd = ad;
            Intent intent = new Intent(context, InterAdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(helper.KEY_PACKAGE_NAME, packageName);
            context.startActivity(intent);
        }
    }
}
