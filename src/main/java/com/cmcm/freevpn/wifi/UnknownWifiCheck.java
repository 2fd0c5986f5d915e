/*
 * Decides, on a worker thread, whether to show a notification for the current Wi-Fi network, and
 * records every SSID it sees in a comma-joined preference list. run() stops early unless the
 * active network is Wi-Fi with a non-empty SSID, more than 30 s have passed since
 * UnknownWifiNotifier was loaded, and the network is not both known and secure. A do/while(false)
 * block then runs a chain of suppressing checks; any one of them breaks out with notify set to
 * false. When notify survives, both notification ids are cancelled, and id 1008 is shown for a
 * secure network or id 1007 for an insecure one. The insecure case is also limited by a stored
 * last-shown time.
 */
package com.cmcm.freevpn.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.state.VpnStatusNotifier;
import com.cmcm.freevpn.util.DateUtil;
import com.cmcm.freevpn.util.NetworkMonitor;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;
import com.cmsecurity.essential.config.RemoteConfig;

import java.util.Date;

/**
 * Checks the current Wi-Fi network and shows the unknown Wi-Fi notification when needed.
 */
public final class UnknownWifiCheck implements Runnable {
    /**
     * Supplies the package-name check that can suppress the notification.
     */
    final UnknownWifiNotifier notifier;
    public UnknownWifiCheck(UnknownWifiNotifier instance) {
        notifier = instance;
    }

    @Override
    public final void run() {
        final Context context = FreeVPNApplication.getInstance();

        ConnectivityManager manager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any exception from getActiveNetworkInfo leaves this null, and the Wi-Fi test below then
        // fails, so run() does nothing.
        NetworkInfo nwInfo = null;
        try {
            nwInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            final String ssid = NetworkUtil.getWifiSsid(context);
            if (TextUtils.isEmpty(ssid)) {
                return;
            }

            // appStartTime is the load time of UnknownWifiNotifier. A check at 20 000 ms returns
            // early; a check at 31 000 ms goes on.
            long timeFromAppStart =
                    System.currentTimeMillis() - UnknownWifiNotifier.appStartTime;
            boolean appJustStarted = (timeFromAppStart <= 30000L);

            if (appJustStarted) {
                return;
            }
            // ---------------------
            // Check the notification condition & update the known Wi-Fi list.
            boolean notify = false;

            boolean isSecureWifi = NetworkMonitor.isSecureWifi(
                    FreeVPNApplication.getInstance());
            String konwnWifiList = PrefManager.getInstance()
                    .getString("KONWN_WIFI_LIST", "");
            boolean sameWifi = false;
            // Wrapping both the list and the SSID in commas forces whole-entry matches. For
            // example, list "a,home" becomes ",a,home,", which contains ",home," but not ",hom,".
            if (("," + konwnWifiList + ",").contains("," + ssid + ",")) {
                sameWifi = true;
            } else {
                // The new SSID is stored before any notification decision, so the next visit to
                // this network counts as known even if nothing is shown now. Starting from an
                // empty list, the stored value becomes ",ssid"; the leading comma is harmless to
                // the match above.
                PrefManager.getInstance().putString("KONWN_WIFI_LIST", konwnWifiList +
                        "," + ssid);
            }
            // Only a network that is both known and secure stops here. New networks and insecure
            // networks both go on to the checks.
            if (sameWifi && isSecureWifi) {
                return;
            }
            // True when the network is not secure; it selects notification id 1007 and the
            // once-per-day limit below.
            final boolean inSecureWifi = !isSecureWifi;

            // ---------------------
            // Check the notification limitation & notify.
            notify = true;

            // Additional visibility check.
            do {
                // The remote switch defaults to true, so a missing config value does not block the
                // notification.
                if (!RemoteConfig
                        .getBoolean("cm_vpn_notification",
                                "enableUnknowWifiNotify",
                                true)) {
                    notify = false;
                    break;
                }

                // Suppressed while the connection manager reports a running service, a pending
                // stop, or connection state value 7.
                if (ConnectionInfoManager.getInstance().isServiceRunning()
                        || ConnectionInfoManager.getInstance().isStopRequested()
                        || 7 == ConnectionInfoManager.getInstance().connectionState) {
                    notify = false;
                    break;
                }

                // do not notify when you are connected
                if (ProcessInfo.isMainProcess()) {
                    VpnStatusNotifier
                            .getInstance();
                    // Checked only in the main process, where VpnServiceManager's state is
                    // consulted as well.
                    int state = VpnServiceManager.getInstance()
                            .getConnectionState();
                    if (state == 7) {
                        notify = false;
                        break;
                    }
                }

                // do not notify when the stored package name is this app's own.
                if (notifier.isPackageNameMatch()) {
                    notify = false;
                    break;
                }

                // Nothing is shown until the intro has been visited.
                if (!PrefManager.getInstance()
                        .getBoolean("vpn_intro_visited", false)) {
                    notify = false;
                    break;
                }

                // if auto-connected, do not notify.
                boolean appStatus = NetworkMonitor
                        .isSecureWifi(FreeVPNApplication.getInstance());
                boolean autoConnFreeWifi = PrefManager.getInstance()
                        .getBoolean("auto_conn_free_wifi_switch", false);
                // Trace of the cases: a secure network with the password-Wi-Fi auto switch on is
                // suppressed; an insecure network with the free-Wi-Fi auto switch on is
                // suppressed; every other combination continues.
                if (appStatus || !autoConnFreeWifi) {
                    if (appStatus) {
                        boolean autoConnPasswordWifi = PrefManager.getInstance()
                                .getBoolean("auto_conn_password_wifi_switch", false);
                        if (autoConnPasswordWifi) {
                            notify = false;
                            break;
                        }
                    }
                } else {
                    notify = false;
                    break;
                }

                // For insecure Wi-Fi, the last shown date decides.
                if (inSecureWifi) {
                    // For an insecure network, notify becomes DateUtil.isDifferentDay of the
                    // stored shown time (0 when never stored) and now. A secure network that
                    // reaches this point keeps notify true.
                    notify = DateUtil.isDifferentDay(new Date(PrefManager.getInstance()
                                    .getLong("unknown_wifi_noti_shown_date", 0L)),
                            new Date(System.currentTimeMillis()));
                }
            } while (false);

            if (notify) {
                // Clears both notification ids before posting the one chosen below.
                UnknownWifiNotifier.resetNotifications();

                if (!inSecureWifi) {
                    StatsReporter.getInstance()
                            .show(null, 1008);
                } else {
                    // The time is stamped only on the insecure path, so the daily limit applies
                    // only to id 1007.
                    PrefManager.getInstance().putLong
                            ("unknown_wifi_noti_shown_date",
                                    System.currentTimeMillis());
                    StatsReporter.getInstance()
                            .show(null, 1007);
                }
            }
        }
    }
}
