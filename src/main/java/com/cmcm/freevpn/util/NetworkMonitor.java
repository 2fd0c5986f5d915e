package com.cmcm.freevpn.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Security checks of the current Wi-Fi network.
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    /**
     * True when the device is on a Wi-Fi network that needs a key (WEP, WPA/WPA2/WPA3 personal or
     * enterprise), as the network's own scan entry says. False for an open network, when not on
     * Wi-Fi, or when the scan list is not available to the app.
     */
    public static boolean isSecureWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            String bssid = info != null ? info.getBSSID() : null;
            if (bssid == null) {
                return false;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                return false;
            }
            for (ScanResult result : results) {
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    return needsKey(result.capabilities);
                }
            }
        } catch (SecurityException e) {
            // No location permission: the scan list is closed to the app.
        }
        return false;
    }

    public static boolean isNetworkSecure(Context context) {
        return isSecureWifi(context);
    }

    public static boolean isSecured(Context context) {
        return isSecureWifi(context);
    }

    public static boolean needsPassword(Context context) {
        return isSecureWifi(context);
    }

    public static boolean checkWifi(Context context) {
        return isSecureWifi(context);
    }

    static boolean needsKey(String capabilities) {
        if (capabilities == null) {
            return false;
        }
        return capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP")
                || capabilities.contains("SAE") || capabilities.contains("WPA");
    }
}
