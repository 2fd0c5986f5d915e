package com.cmcm.freevpn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.vpn.VpnStatus2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Security checks of the current network: quick checks of the Wi-Fi's encryption, and a scan that
 * assesses the whole network on its own thread.
 */
public final class NetworkMonitor {
    /**
     * A scan that takes longer reports its findings as timed out.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;

    private static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Hears the scan that scanThread runs.
     */
    public volatile ScanListener listener;
    /**
     * The running scan, null when none runs; a caller starts one only while this is null.
     */
    public volatile ScanThread scanThread;

    public interface ScanListener {
        void onScanFinished(WifiAssessResult result);

        /**
         * The scan took too long; result holds what it found.
         */
        void onScanTimeout(WifiAssessResult result);

        /**
         * No network is connected.
         */
        void onScanFailed();

        /**
         * The scan thread was interrupted.
         */
        void onScanCancelled();
    }

    /**
     * Assesses the current network once and tells listener. Speeds and ping stay unmeasured (0 and
     * -1); a speed test adds them.
     */
    public final class ScanThread extends Thread {
        @Override
        public void run() {
            ScanListener scanListener = listener;
            try {
                long start = SystemClock.elapsedRealtime();
                WifiAssessResult result = assess(FreeVPNApplication.getInstance());
                if (scanListener == null) {
                    return;
                }
                if (isInterrupted()) {
                    scanListener.onScanCancelled();
                } else if (result == null) {
                    scanListener.onScanFailed();
                } else if (SystemClock.elapsedRealtime() - start > SCAN_TIMEOUT_MS) {
                    scanListener.onScanTimeout(result);
                } else {
                    scanListener.onScanFinished(result);
                }
            } finally {
                synchronized (NetworkMonitor.this) {
                    if (scanThread == this) {
                        scanThread = null;
                    }
                }
            }
        }
    }

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    /**
     * Null when no network is connected. A VPN protects against sniffing and exposure whatever the
     * network; without one, a Wi-Fi network is safe from sniffing only with a key, and a cellular
     * link is always ciphered.
     */
    static WifiAssessResult assess(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeInfo == null || !activeInfo.isConnected()) {
            return null;
        }
        boolean onWifi = NetworkUtil.isWifiConnected(context);
        boolean encrypted = !onWifi || isSecureWifi(context);
        boolean vpnConnected = VpnStatus2.isVpnConnected();
        boolean sniffProtected = vpnConnected || encrypted;
        WifiAssessResult.SecurityLevel level = vpnConnected ? WifiAssessResult.SecurityLevel.FULL
                : encrypted ? WifiAssessResult.SecurityLevel.MEDIUM : WifiAssessResult.SecurityLevel.LOW;
        return new WifiAssessResult(level, vpnConnected, sniffProtected, encrypted,
                onWifi ? countNeighbours() : 0, 0f, 0f, -1, hasValidatedInternet(connectivityManager, activeInfo));
    }

    /**
     * The system confirmed that the active network reaches the internet (from API 23; before, a
     * connected network counts).
     */
    private static boolean hasValidatedInternet(ConnectivityManager connectivityManager, NetworkInfo activeInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return activeInfo.isConnected();
        }
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Other devices this one has talked to on the local network: the complete entries of the
     * kernel's ARP table. 0 where the table is closed to apps (Android 10 and later).
     */
    private static int countNeighbours() {
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            // The first line holds the column titles: IP address, HW type, Flags, HW address...
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && !"0x0".equals(columns[2]) && !"00:00:00:00:00:00".equals(columns[3])) {
                    count++;
                }
            }
        } catch (IOException e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return count;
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
