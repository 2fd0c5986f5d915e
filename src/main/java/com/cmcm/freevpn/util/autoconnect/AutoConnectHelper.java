package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.freevpn.analytics.CommandTask;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.google.gson.Gson;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

/**
 * Auto-connect: the apps the user chose (pref auto_conn_enabled_list, comma-joined) and the switch
 * (auto_connect_switch). When a chosen app comes to the foreground and no VPN runs, the VPN is
 * connected to the current region with entrance 14, and ConnectADWindow shows the progress over the
 * app; autoConnecting stays set until that session ends or the connect fails.
 */
public final class AutoConnectHelper {
    /**
     * A connect that has not brought the VPN up within this time counts as failed.
     */
    private static final long CONNECT_WAIT_MILLIS = 60000L;

    private static final AutoConnectHelper INSTANCE = new AutoConnectHelper();

    private static boolean loaded = false;
    private static boolean switchOn = false;
    private static ArrayList<String> enabledPackages = new ArrayList<>();

    public volatile boolean autoConnecting = false;
    private long connectStartedAt;
    private boolean sessionUp = false;
    private String lastForeground;
    private String connectingPackage = "";

    private AutoConnectHelper() {
    }

    public static AutoConnectHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the settings the first time it is called in this process.
     */
    public static synchronized void init() {
        if (!loaded) {
            refresh();
        }
    }

    /**
     * Reads the settings again, e.g. after the list screen saved them.
     */
    public static synchronized void refresh() {
        PrefManager prefs = PrefManager.getInstance();
        switchOn = prefs.getBoolean("auto_connect_switch", false);
        ArrayList<String> packages = new ArrayList<>();
        for (String name : prefs.getString("auto_conn_enabled_list", "").split(",")) {
            if (!TextUtils.isEmpty(name.trim())) {
                packages.add(name.trim());
            }
        }
        enabledPackages = packages;
        loaded = true;
    }

    /**
     * The chosen apps as saved now.
     */
    public static synchronized ArrayList<String> getEnabledPackages() {
        refresh();
        return new ArrayList<>(enabledPackages);
    }

    public static ArrayList<String> getPackageNames() {
        return getEnabledPackages();
    }

    /**
     * At least one app is chosen.
     */
    public static synchronized boolean isActive() {
        return !enabledPackages.isEmpty();
    }

    /**
     * The switch is on and at least one app is chosen.
     */
    public static synchronized boolean isEnabled() {
        return switchOn && !enabledPackages.isEmpty();
    }

    /**
     * The connect was given up before it started, e.g. for want of the VPN consent.
     */
    public synchronized void cancelAutoConnect() {
        autoConnecting = false;
        sessionUp = false;
        ConnectADWindow.dismiss();
    }

    public synchronized void reportFailure(int code) {
        cancelAutoConnect();
        reportStep(code);
    }

    public void reportStep(int step) {
        CommandTask.report((byte) step, connectingPackage, (short) -1);
    }

    /**
     * Told by the foreground-app monitors what app is in front, on every check. Connects when a
     * chosen app has just come to the front; also notices the end of an auto-connected session.
     */
    public synchronized void onForegroundApp(Context context, String packageName) {
        boolean vpnUp = VpnStatus.isVPNActive();
        if (autoConnecting) {
            if (vpnUp) {
                if (!sessionUp) {
                    ConnectADWindow.onConnected();
                }
                sessionUp = true;
            } else if (sessionUp || System.currentTimeMillis() - connectStartedAt > CONNECT_WAIT_MILLIS) {
                autoConnecting = false;
                sessionUp = false;
                ConnectADWindow.dismiss();
            }
        }
        if (packageName == null || packageName.equals(lastForeground)) {
            return;
        }
        lastForeground = packageName;
        if (autoConnecting || vpnUp) {
            return;
        }
        refresh();
        if (!isEnabled() || !enabledPackages.contains(packageName)) {
            return;
        }
        autoConnecting = true;
        sessionUp = false;
        connectStartedAt = System.currentTimeMillis();
        connectingPackage = packageName;
        context.startService(buildConnectIntent(context, packageName));
        ConnectADWindow.show(context, packageName);
    }

    /**
     * The connect command ConnectionService reads: the current region and its cost, plan 0, flow
     * 1, entrance 14, the app's package as "app".
     */
    private static Intent buildConnectIntent(Context context, String packageName) {
        RegionProfile region = null;
        try {
            region = new Gson().fromJson(PrefManager.getInstance().getCurrentRegionJson(), RegionProfile.class);
        } catch (Exception ignored) {
        }
        Intent intent = new Intent("com.cmcm.freevpn.SERVICE_ACTION");
        intent.setClassName(context, "com.cmcm.freevpn.vpnservice.service.ConnectionService");
        intent.putExtra("command", 1);
        intent.putExtra("regionId", region != null ? region.id : null);
        intent.putExtra("playType", 0);
        intent.putExtra("connectReason", 1);
        intent.putExtra("connectSource", 14);
        intent.putExtra("serverType", 0);
        intent.putExtra("discountScore", region != null ? region.getBlockedQuota() : 0);
        intent.putExtra("fromNoti", false);
        intent.putExtra("app", packageName);
        return intent;
    }
}
