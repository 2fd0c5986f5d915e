/*
 * Sets up each process of the app. It reads the current process name, records it in ProcessInfo,
 * starts the SDK helper, the event reporter and both background services, then does
 * process-specific work. That work is binding to the VPN service in the main process or running
 * initServiceProcess in the VPN service process. It keeps a static reference to itself for code
 * without a Context and redirects AdMob's ad activity. Android runs onCreate once in every
 * process, so each step not gated by ProcessInfo runs in each process.
 */
package com.cmcm.freevpn;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.cmcm.freevpn.callback.CallbackHolder;
import com.cmcm.freevpn.location.LocationService;
import com.cmcm.freevpn.net.NetworkConnectivityManager;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.AppReceiverHolder;
import com.cmcm.freevpn.service.FreeVPNService;
import com.cmcm.freevpn.tracking.EventReporter;
import com.cmcm.freevpn.analytics.Analytics;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.IoUtils;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.VpnTaskReceiverRegistry;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmsecurity.essential.EssentialSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.ijinshan.common.kinfoc.KInfocClient;
import com.sdk.config.SdkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FreeVPNApplication extends MultiDexApplication {
    /**
     * Set in the constructor, which runs before onCreate, so getInstance returns this object from
     * then on. ProcessInfo's static block reads it too.
     */
    private static FreeVPNApplication instance;
    private CallbackHolder eventTracker;
    private String processName;
    /**
     * Guards initServiceProcess so its work runs once per process.
     */
    private boolean serviceProcessReady;
    /**
     * Forwards named events to KInfocClient and is created once in onCreate.
     */
    public EventReporter statsReporter;
    public Listener callback;

    public interface Listener {
    }

    public FreeVPNApplication() {
        this.callback = null;
        instance = this;
    }

    public static FreeVPNApplication getInstance() {
        return instance;
    }

    /**
     * Reads this process's name from /proc/self/cmdline. It falls back to the name in
     * ApplicationInfo when the file is missing, is a directory, has an empty first line or reading
     * throws.
     */
    private String readProcessName() {
        File mapsFile = new File("/proc/self/cmdline");
        if (!mapsFile.exists() || mapsFile.isDirectory()) {
            return getApplicationInfo().processName;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(mapsFile)));
            String processName = br.readLine();
            if (TextUtils.isEmpty(processName)) {
                return getApplicationInfo().processName;
            }
            // cmdline holds the arguments separated by NUL bytes, the process name first, e.g.
            // "pkg:FreeVPNService_usa\0" gives "pkg:FreeVPNService_usa".
            return processName.split("\0")[0].trim();
        } catch (Exception e) {
            return getApplicationInfo().processName;
        } finally {
            // The finally block is reached on every path, including the early returns inside the
            // try.
            IoUtils.closeQuietly(br);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PrefManager is initialised first because the first-launch and Play services checks below
        // use it.
        PrefManager.init(this);
        DisplayUtils.initDisplayMetrics(this);
        // ProcessInfo must be set before its getters are used below. Doing it here also records
        // this thread, which those getters later check the caller against.
        this.processName = readProcessName();
        ProcessInfo.initProcessState(this.processName);
        if (this.eventTracker == null) {
            this.eventTracker = new CallbackHolder();
            CallbackHolder callbackHolder = this.eventTracker;
            // If EssentialSdk.getInstance throws, any Throwable is caught and sdkCreated becomes
            // false, so init and start are skipped.
            boolean sdkCreated = true;
            try {
                callbackHolder.callbacks = EssentialSdk.getInstance(instance);
            } catch (Throwable e) {
                sdkCreated = false;
            }
            if (sdkCreated) {
                // These callbacks hold CallbackHolder's three providers (app info, preferences, log
                // set-up) already: its constructor built them with the three.
                boolean isVpnServiceProcess = ProcessInfo.isVpnServiceProcess();
                // The last two arguments are opposite flags: true and false in any process except
                // the VPN service process, and false and true in it.
                callbackHolder.callbacks.init("11", "free_vpn", !isVpnServiceProcess, isVpnServiceProcess);
                callbackHolder.callbacks.start();
            }
        }
        if (this.statsReporter == null) {
            this.statsReporter = new EventReporter() {
                @Override
                public void report(String name, String data) {
                    KInfocClient.getInstance().report(name, data, false, null);
                }

                @Override
                public void reportWithCallback(String name, String data) {
                    // Unlike report, this passes true and an empty callback object to
                    // KInfocClient.
                    KInfocClient.getInstance().report(name, data, true, new KInfocClient.Callback() {
                    });
                }
            };
        }
        // Each service start is wrapped in its own try, so a failure to start ConnectionService
        // still lets FreeVPNService start below.
        try {
            Intent vpnService = new Intent(this, ConnectionService.class);
            vpnService.setComponent(new ComponentName(this, ConnectionService.class));
            vpnService.setAction("android.intent.action.MAIN");
            startService(vpnService);
        } catch (Exception e) {
        }
        try {
            Intent vpnService2 = new Intent(this, FreeVPNService.class);
            vpnService2.setComponent(new ComponentName(this, FreeVPNService.class));
            vpnService2.setAction("android.intent.action.MAIN");
            startService(vpnService2);
        } catch (Exception e) {
        }
        // Started in every process, because nothing here gates it by process.
        NetworkConnectivityManager.getInstance().start();
        try {
            MobileAds.initialize(this);
            // Muting and the zero volume are applied only after the settings client exists.
            MobileAds.setAppMuted(true);
            MobileAds.setAppVolume(0.0f);
        } catch (Throwable e) {
        }
        // Only the main process binds to VpnServiceManager and activates AppEventsLogger when
        // SdkConfig allows it. Only the VPN service process runs initServiceProcess, and other
        // processes such as :leakcanary do neither.
        if (ProcessInfo.isMainProcess()) {
            VpnServiceManager.getInstance().bindService();
            if (SdkConfig.isEventLoggingEnabled()) {
                AppEventsLogger.activateApp(instance);
            }
            VpnTaskReceiverRegistry.getInstance();
        } else if (ProcessInfo.isVpnServiceProcess()) {
            initServiceProcess();
        }
        // A stored 0 means no first launch was recorded. The first run stores the current time and
        // sets wish_wall_enabled to false, and later runs skip this block.
        if (PrefManager.getInstance().getLong("app_first_launch_time", 0L) == 0L) {
            PrefManager.getInstance().putLong("app_first_launch_time", System.currentTimeMillis());
            PrefManager.getInstance().putBoolean("wish_wall_enabled", false);
        }
        try {
            // Throws NameNotFoundException when the com.google.android.gms package is absent,
            // which selects the catch branch.
            getPackageManager().getPackageInfo("com.google.android.gms", 128);
            // If an earlier launch disabled the Firebase receiver and Play services is now
            // present, the receiver is set to state 1 (enabled) with DONT_KILL_APP.
            // firebase_disabled stays true, so this runs on every later launch.
            if (PrefManager.getInstance().getBoolean("firebase_disabled", false)) {
                getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.google.firebase.iid.FirebaseInstanceIdReceiver"), 1, 1);
            }
            Analytics.INSTANCE.logAppCreate();
        } catch (PackageManager.NameNotFoundException e) {
            // Without Play services, the receiver is set to state 2 (disabled) with DONT_KILL_APP
            // (1), and the choice is remembered in firebase_disabled. Both branches end by logging
            // app creation.
            getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.google.firebase.iid.FirebaseInstanceIdReceiver"), 2, 1);
            PrefManager.getInstance().putBoolean("firebase_disabled", true);
            Analytics.INSTANCE.logAppCreate();
        }
    }

    /**
     * The set-up of the process ConnectionService runs in, once per process. onCreate does it in the
     * VPN process; ConnectionService asks for it when it runs in another process, which happens only
     * when the whole app runs in one process (as under Robolectric) and no VPN process starts.
     */
    public final synchronized void initServiceProcess() {
        // The flag is set before any work, so if a later step throws, the set-up is not tried
        // again on a later call.
        if (this.serviceProcessReady) {
            return;
        }
        this.serviceProcessReady = true;
        VpnApiWrapper.getInstance().initialize();
        // 257 sets the daily reward alarm for 20:59 tomorrow.
        DailyRewardScheduler.Holder.INSTANCE.schedule(257);
        AppReceiverHolder receiverHolder = AppReceiverHolder.getInstance();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_SET");
            // Listens for changes to the system clock. A failure to register is ignored and the
            // rest of the set-up still runs.
            receiverHolder.appContext.registerReceiver(receiverHolder.timeChangedReceiver, filter);
        } catch (Exception e) {
        }
        startService(new Intent(this, LocationService.class));
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Route AdMob's ad activity to the app's own activity in a new task.
            if (!(intent.getComponent() == null || !intent.getComponent().getClassName().equals("com.google.android.gms.ads.AdActivity"))) {
                // NEW_TASK is needed to start an activity from an Application context. CLEAR_TASK,
                // which works with NEW_TASK, clears any existing task of the target before it
                // starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(intent.getComponent().getPackageName(), "com.cmcm.freevpn.advertise.AdmobAdActivity"));
                super.startActivity(intent);
                return;
            }
        } catch (Throwable e) {
        }
        super.startActivity(intent);
    }
}
