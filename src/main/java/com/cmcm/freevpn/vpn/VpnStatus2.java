package com.cmcm.freevpn.vpn;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ui.AutoConnAppListActivity;
import com.cmcm.freevpn.util.ActivityLauncher;

/**
 * What auto-connect needs besides the system VPN consent: usage access, through which the app sees
 * which app is in the foreground. Also tells whether a VPN is up.
 */
public final class VpnStatus2 {
    /**
     * The guide step that asks for usage access; see AutoConnPermDialog's hosts.
     */
    private static final int STEP_REQUEST_USAGE_ACCESS = 3;

    private static AppOpsManager.OnOpChangedListener usageAccessWatcher;

    private VpnStatus2() {
    }

    /**
     * Usage access is granted; before Android 5 the foreground app is visible without it.
     */
    public static boolean isReady() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        Context context = FreeVPNApplication.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasPermission() {
        return isReady();
    }

    /**
     * A VPN network is up on the device.
     */
    public static boolean isVpnConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FreeVPNApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the auto-connect setup to the given guide step; step 3 asks for usage access.
     */
    public static void setStatus(int step) {
        if (step == STEP_REQUEST_USAGE_ACCESS) {
            requestConnect(0);
        }
    }

    /**
     * Opens the system's usage access screen, and once the user grants access, brings the
     * auto-connect list back, which then asks for the VPN consent. With access already granted the
     * list comes at once. Every guide mode (0 welcome, 1 fix, 2 ask) asks for the same access.
     */
    public static void requestConnect(int mode) {
        final Context context = FreeVPNApplication.getInstance();
        if (isReady()) {
            onUsageAccessGranted(context);
            return;
        }
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        synchronized (VpnStatus2.class) {
            if (usageAccessWatcher == null) {
                usageAccessWatcher = new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if (!isReady()) {
                            return;
                        }
                        synchronized (VpnStatus2.class) {
                            if (usageAccessWatcher == null) {
                                return;
                            }
                            appOps.stopWatchingMode(usageAccessWatcher);
                            usageAccessWatcher = null;
                        }
                        onUsageAccessGranted(context);
                    }
                };
                appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), usageAccessWatcher);
            }
        }
        ActivityLauncher.start(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    private static void onUsageAccessGranted(Context context) {
        Intent intent = new Intent(context, AutoConnAppListActivity.class);
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS and FLAG_ACTIVITY_NEW_TASK, as the guide's other
        // entries to the list use.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("entry_from", "com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS");
        ActivityLauncher.start(context, intent);
    }
}
