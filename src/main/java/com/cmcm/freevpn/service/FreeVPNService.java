/*
 * Background service that controls two monitors, AppMonitor's monitor thread and ProcessWatcher's
 * watch thread, and shows the tutorial panel. onCreate runs BackgroundInit on its own thread,
 * starts the process watcher only while no VPN is connected, starts the app monitor, registers a
 * screen on/off receiver and subscribes to RemoteConfig promote callbacks. Screen-off pauses both
 * monitors and cancels alarms and ad scheduling; screen-on restarts them. The per-instance flags
 * appMonitorEnabled and nativeProcEnabled record which monitors are active, so screen-off pauses
 * only those. onDestroy stops and detaches both threads so the next start creates fresh ones.
 */
package com.cmcm.freevpn.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.VpnAdRequestScheduler;
import com.cmcm.freevpn.analytics.CommandTask;
import com.cmcm.freevpn.common.ActionTracker;
import com.cmcm.freevpn.vpn.VpnStatus2;
import com.cmcm.freevpn.monitor.AppMonitor;
import com.cmcm.freevpn.nativeproc.ProcessWatcher;
import com.cmcm.freevpn.promote.PromoteService;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.ui.TutorialPanel;
import com.cmcm.freevpn.util.AlarmUtils;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.BackgroundInit;
import com.cmcm.freevpn.util.CompatUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;
import com.cmsecurity.essential.config.RemoteConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class FreeVPNService extends Service implements RemoteConfig.PromoteCallback {

    /**
     * These flags are set true by startAppMonitor and startNativeProc, and set false on screen-off
     * and in onDestroy.
     */
    private AtomicBoolean appMonitorEnabled;
    private AtomicBoolean nativeProcEnabled;
    private VpnServiceScreenOnOffReceiver screenReceiver;
    private UnknownWifiNotifier wifiMonitor;
    private TutorialPanel tutorialPanel;

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public FreeVPNService() {
        appMonitorEnabled = new AtomicBoolean(false);
        nativeProcEnabled = new AtomicBoolean(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.log("FreeVPNService onCreate: " + System.currentTimeMillis());
        // BackgroundInit runs on a fresh plain thread rather than the shared worker, so onCreate
        // does not wait for it.
        Thread thread = new Thread() {
            @Override
            public final void run() {
                BackgroundInit.init();
            }
        };
        thread.start();
        wifiMonitor = UnknownWifiNotifier.getInstance();

        // Screen-on applies the same check, so the process watcher never starts while the VPN is
        // connected.
        if (!VpnStatus2.isVpnConnected()) {
            startNativeProc();
        }

        startAppMonitor();

        // Registration failure is ignored. screenReceiver stays set, so onDestroy still tries to
        // unregister it and ignores that failure too.
        if (screenReceiver == null) {
            screenReceiver = new VpnServiceScreenOnOffReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            try {
                registerReceiver(screenReceiver, intentFilter);
            } catch (Exception ignored) {
            }
        }
        RemoteConfig.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = intent.getIntExtra("command", 0);
            String action = intent.getAction();
            // These two actions bypass command handling completely, even when the command extra is
            // 39.
            boolean isForConnectedPanel = "com.cmcm.freevpn.intent.START_ON_BOOT_BOMPLETED".equals(action)||"com.cmcm.freevpn.intent.CHECK_FOREGROUND_ACTIVITY".equals(action);
            if(!isForConnectedPanel){
                // A missing command extra reads as 0 and does nothing.
                if (cmd == 39) {
                    ActionTracker.track(intent);
                    // The panel is built once per service instance, with type and style taken from
                    // the first command-39 intent. Later intents only update step, type and title
                    // type.
                    if (tutorialPanel == null) {
                        int type = 1;
                        type = intent.getIntExtra("tutorial_type", type);
                        int style = 0;
                        style = intent.getIntExtra("title_type", style);
                        tutorialPanel = new TutorialPanel(type, style);
                    }

                    int titleType = 0;
                    Intent param_intent = null;
                    // titleType comes from the nested param intent and defaults to 0. The outer
                    // title_type extra only affects construction.
                    if(intent.hasExtra("param")){
                        param_intent = intent.getParcelableExtra("param");
                        titleType = param_intent.getIntExtra("title_type", 0);
                    }

                    // Any step other than 1 becomes 2; a missing extra gives 2, and 5 also gives
                    // 2.
                    int step = intent.getIntExtra("tutorial_step", 2);
                    if (step == 1) {
                        tutorialPanel.step = 1;
                    }else {
                        tutorialPanel.step = 2;
                    }

                    // The type is normalized to 1, 2 or 3; for example, 0 or 7 becomes 1.
                    int type = intent.getIntExtra("tutorial_type", 1);

                    if (type == 2) {
                        tutorialPanel.type = 2;
                    } else if(type == 3){
                        tutorialPanel.type = 3;
                    } else {
                        tutorialPanel.type = 1;
                    }

                    tutorialPanel.setTitleType(titleType);
                    tutorialPanel.prepare();
                    // The retry count is reset, then any pending show is removed before reposting
                    // with no delay, so at most one show stays queued.
                    tutorialPanel.retryCount = 0;
                    if (tutorialPanel.handler != null) {
                        tutorialPanel.handler.removeCallbacks(tutorialPanel.showRunnable);
                        tutorialPanel.handler.postDelayed(tutorialPanel.showRunnable, 0L);
                    }
                    new CommandTask(
                            (byte) 4,
                            (byte) 1,
                            "", (short) -1).execute();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
            screenReceiver = null;
        }

        AppMonitor appMonitor = AppMonitor.getInstance();
        // The stop flag is set before the pause, and the reference is cleared so that a later
        // startAppMonitor builds a new thread.
        if (appMonitor.monitorThread != null) {
            AppMonitor.MonitorThread monitorThread = appMonitor.monitorThread;
            if (monitorThread.stopped != null) {
                monitorThread.stopped.set(true);
            }
            monitorThread.pause();
            appMonitor.monitorThread = null;
        }
        appMonitorEnabled.set(false);
        ProcessWatcher watcher = ProcessWatcher.getInstance();
        // This uses the same lock as startNativeProc and the screen-off handler. watchThread is
        // flagged stopped, then cleared so the next startNativeProc creates a new one.
        synchronized (watcher.lock) {
            if (watcher.watchThread != null) {
                watcher.watchThread.worker.stopped.set(true);
                watcher.watchThread = null;
            }
        }
        nativeProcEnabled.set(false);

        super.onDestroy();
        AppLogger.log("FreeVPNService onDestroy: " + System.currentTimeMillis());
        // Runs after super.onDestroy, so promote callbacks can arrive until this point.
        RemoteConfig.unregister(this);
    }

    @Override
    public final void onPromote() {
        PromoteService.showPromote(this);
    }

    /**
     * Called from onCreate and on screen-on. It creates and starts a monitor thread only if none
     * exists; otherwise it re-enables the existing thread and notifies its lock to wake it if it
     * is waiting.
     */
    private void startAppMonitor() {
        AppMonitor appMonitor = AppMonitor.getInstance();
        if (appMonitor.monitorThread == null) {
            appMonitor.monitorThread = appMonitor.new MonitorThread();
            appMonitor.monitorThread.start();
        }
        AppMonitor.MonitorThread monitorThread = appMonitor.monitorThread;
        if (monitorThread.enabled != null) {
            monitorThread.enabled.set(true);
        }
        try {
            // wake the monitor thread up
            synchronized (monitorThread.lock) {
                monitorThread.lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (monitorThread.enabled != null) {
            new StringBuilder("FreeVPNAppMonitor begin, enabled:").append(monitorThread.enabled.get());
            AppLogger.init();
        }
        appMonitorEnabled.set(true);
    }

    private void startNativeProc() {
        // The native process watcher only runs on API 21 (where supported) up to API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && !CompatUtils.isSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        ProcessWatcher watcher = ProcessWatcher.getInstance();
        // An existing watch thread has its worker unpaused and the wait lock notified to resume
        // it; otherwise a new thread is created and started under the watcher lock.
        watcher.enabled.set(true);
        synchronized (watcher.lock) {
            if (watcher.watchThread != null) {
                ProcessWatcher.WatchThread watchThread = watcher.watchThread;
                if (watchThread.worker != null) {
                    ProcessWatcher.Worker worker = watchThread.worker;
                    worker.paused.set(false);
                    synchronized (ProcessWatcher.getWaitLock(watcher)) {
                        ProcessWatcher.getWaitLock(watcher).notifyAll();
                    }
                }
            } else {
                // Start failures, including Error, are swallowed. watchThread stays assigned and
                // nativeProcEnabled still becomes true.
                watcher.watchThread = watcher.new WatchThread(watcher.new Worker());
                try {
                    watcher.watchThread.start();
                } catch (Exception ignored) {
                } catch (Error ignored) {
                }
            }
        }
        nativeProcEnabled.set(true);
    }

    /**
     * The class is an inner class, so it reads and writes the outer service's flags. Its work runs
     * in onPreHandle, synchronously on the broadcast thread rather than the worker, and actions
     * other than screen on and off do nothing.
     */
    public class VpnServiceScreenOnOffReceiver extends CmsBaseReceiver {

        @Override
        public final void onPreHandle(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    // Each monitor is paused only while its flag is true, and the flag is then
                    // cleared, so a repeated screen-off pauses nothing twice.
                    if (appMonitorEnabled.get()) {
                        AppMonitor appMonitor = AppMonitor.getInstance();
                        if (appMonitor.monitorThread != null) {
                            appMonitor.monitorThread.pause();
                        }
                        appMonitorEnabled.set(false);
                    }
                    if (nativeProcEnabled.get()) {
                        ProcessWatcher watcher = ProcessWatcher.getInstance();
                        synchronized (watcher.lock) {
                            if (watcher.watchThread != null) {
                                ProcessWatcher.WatchThread watchThread = watcher.watchThread;
                                if (watchThread.worker != null) {
                                    watchThread.worker.paused.set(true);
                                }
                            }
                        }
                        nativeProcEnabled.set(false);
                    }

                    // All AlarmUtils alarms and the VPN ad request schedule are cancelled while
                    // the screen is off.
                    AlarmUtils.cancelAll();
                    VpnAdRequestScheduler.cancelSchedule(FreeVPNApplication.getInstance());
                    break;
                case Intent.ACTION_SCREEN_ON:
                    // Screen-on restarts the monitors regardless of the flags, since both start
                    // methods handle an already running thread.
                    startAppMonitor();
                    if (!VpnStatus2.isVpnConnected()) {
                        startNativeProc();
                    }
                    AutoConnectHelper.init();
                    // Ad request scheduling resumes only when auto-connect is enabled after
                    // initialization.
                    if (AutoConnectHelper.isEnabled()) {
                        VpnAdRequestScheduler.restartSchedule(FreeVPNApplication.getInstance());
                    }
                    break;
            }
        }
    }
}
