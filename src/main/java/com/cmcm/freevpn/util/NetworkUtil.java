/*
 * Answers connectivity questions from ConnectivityManager and WifiManager and measures latency
 * with the system ping tool. checkNetworkAvailable is the shared core: isNetworkAvailable calls it
 * with a fallback of false, and getNetworkType calls it with true before classifying the active
 * network, while hasNetwork and getNetworkTypeName read getNetworkType's integer code. Most
 * methods catch failures from the system services and return a default instead of throwing.
 * pingLatency runs one ping in a child process and hands its output to parsePingTime.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkUtil {
    /**
     * Negative value returned by pingLatency and parsePingTime when no time could be obtained; the
     * field is not final, so changing it changes both methods' failure result.
     */
    public static float defaultPingMs = (float) -126;

    /**
     * Check if WIFI/Hotspot provided
     *
     * @param context context
     * @return false if disconnected or unreachable
     */
    public static boolean isWifiConnected(Context context) {
        return checkWifiState(context);
    }

    private static boolean checkWifiState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
        boolean check = false;
        try {
            // A null NetworkInfo throws NullPointerException on getState(), which the catch turns
            // into false; CONNECTING counts the same as CONNECTED.
            State country = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (country == State.CONNECTED || country == State.CONNECTING) {
                check = true;
            }
            return check;
        } catch (Throwable th) {
            return check;
        }
    }

    /**
     * 检查是否连接网络.
     *
     * @param context context
     * @return <code>true</code> if available
     */
    public static boolean isNetworkAvailable(Context context) {
        return checkNetworkAvailable(context, false);
    }

    private static boolean checkNetworkAvailable(Context context, boolean isAdjustResult) {
        // isAdjustResult is returned only when the ConnectivityManager queries throw. Registering
        // a null receiver only reads the last sticky connectivity broadcast; if it carries
        // noConnectivity, its inverse is the answer and no service is queried, while a
        // SecurityException or a broadcast without that extra falls through to the service checks.
        if (FeatureUtil.isSupported()) {
            Intent chargingStatus;
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                chargingStatus = context.registerReceiver(null, ifilter);
            } catch (SecurityException e) {
                chargingStatus = null;
            }
            if (chargingStatus != null && chargingStatus.hasExtra("noConnectivity")) {
                return !chargingStatus.getBooleanExtra("noConnectivity", false);
            }
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (Exception e2) {
        }
        if (connectivityManager == null) {
            return false;
        }
        boolean netAvailable = false;
        try {
            // Mobile is checked before wifi, and either one CONNECTED or CONNECTING returns true
            // at once; only when neither does is the active network's isConnected() used.
            NetworkInfo mobNetInfoActivity = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetInfoActivity != null) {
                State state = mobNetInfoActivity.getState();
                if (state == State.CONNECTED) {
                    return true;
                }
                if (state == State.CONNECTING) {
                    return true;
                }
            }
            NetworkInfo wifiInfoActivity = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfoActivity != null) {
                State wifistate = wifiInfoActivity.getState();
                if (wifistate == State.CONNECTED) {
                    return true;
                }
                if (wifistate == State.CONNECTING) {
                    return true;
                }
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                netAvailable = networkInfo.isConnected();
                if (FeatureUtil.isSupported() && netAvailable) {
                    netAvailable = true;
                }
            }
            return netAvailable;
        } catch (Throwable th) {
            // On failure the caller's fallback value is returned.
            return isAdjustResult;
        }
    }

    /**
     * Only check for Wifi/Mobile Network connection setting
     * Won't check internet connectivity
     */
    public static boolean hasNetwork(Context context) {
        // Codes 0 (unknown) and 4 (disconnected) count as no network, so wifi (1) and the mobile
        // codes 2, 3 and 5 count as having one.
        int type = getNetworkType(context);
        return type != 0 && type != 4;
    }

    /**
     * @param context context
     * @return network type
     */
    public static int getNetworkType(Context context) {
        // Codes, as named by getNetworkTypeName: 0 unknown, 1 wifi, 2 3G, 3 2G, 4 disconnected, 5
        // 4G. A null context throws NullPointerException here, which is caught and yields 0.
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (NullPointerException e) {
            connectivityManager = null;
        }
        if (connectivityManager == null) {
            return 0;
        }
        NetworkInfo info;
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e2) {
            info = null;
        }
        // No active network, or checkNetworkAvailable saying none, gives 4; its fallback of true
        // keeps a throwing service query from marking the device disconnected.
        if (info == null || !checkNetworkAvailable(context, true)) {
            return 4;
        }
        // Type 1 maps straight to 1, type 0 is classified by subtype, and any other type or
        // unlisted subtype ends as 0.
        switch (info.getType()) {
            case 0:
                // For example subtype 13 gives 5 (4G), subtype 3 gives 2 (3G), subtype 1 gives 3
                // (2G) and subtype 0 gives 0.
                switch (info.getSubtype()) {
                    case 0:
                        return 0;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return 3;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return 2;
                    case 13:
                        return 5;
                    default:
                        break;
                }
                break;
            case 1:
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * get网络类型的名称.
     *
     * @return 可能以下类型中的一个：
     * "wifi" "2G" "3G" "4G" "disconnected" "unknown"
     */
    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case 1:
                return "wifi";
            case 2:
                return "3G";
            case 3:
                return "2G";
            case 4:
                return "disconnected";
            case 5:
                return "4G";
            default:
                return "unknown";
        }
    }

    /**
     * get wifi name
     *
     * @return ssid
     */
    public static String getWifiSsid(Context context) {
        // Returns an empty string when there is no connection info or SSID, but null when the
        // lookup itself throws, such as with a null context.
        WifiInfo wifiinfo = null;
        try {
            wifiinfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (wifiinfo == null) {
                return "";
            }
            String ssid = wifiinfo.getSSID();
            if (ssid == null) {
                return "";
            }
            return ssid;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断当前网络是否是WiFi
     *
     * @param ctx ctx
     * @return boolean
     */
    public static boolean isOnWifi(Context ctx) {
        boolean isOnWifi = false;
        if (ctx != null) {
            try {
                NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService("connectivity")).getActiveNetworkInfo();
                // Only a connected active network counts; a failure is logged and leaves false.
                if (networkInfo != null && networkInfo.isConnected()) {
                    isOnWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }
            } catch (Exception ex) {
                Log.d("NetworkUtil", "Failed to get the network info.", ex);
            }
        }
        return isOnWifi;
    }

    /**
     * Pings the target once and returns the average round-trip time in milliseconds,
     * or {@link #defaultPingMs} on failure.
     */
    public static float pingLatency(String target) {
        BufferedReader reader = null;
        Process p = null;
        try {
            // Sends one probe with -W 3 as the wait limit; Runtime.exec(String) splits the command
            // on whitespace, so target must be a single host or address token.
            p = Runtime.getRuntime().exec(String.format(Locale.US, "/system/bin/ping -c 1 -W %d %s", new Object[]{Integer.valueOf(3), target}));
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            char[] responseChars = new char[4096];
            StringBuilder result = new StringBuilder();
            while (true) {
                int readResponse = reader.read(responseChars);
                // Reads all output until end of stream, because the summary line comes last.
                if (readResponse <= 0) {
                    break;
                }
                result.append(responseChars, 0, readResponse);
            }
            return parsePingTime(result.toString());
        } catch (Exception e2) {
            Log.w("NetworkUtil", e2.getMessage(), e2);
            return defaultPingMs;
        } finally {
            // Runs on success and failure alike: the reader is closed quietly and the child
            // process is handed to ProcessUtils for destruction.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            ProcessUtils.destroyProcess(p);
        }
    }

    private static float parsePingTime(String pingOutput) {
        float pingMs = defaultPingMs;
        // Finds the text after "= " shaped as four slash-separated fields ending in " ms", the
        // round-trip summary ping prints, and keeps the second field: for "rtt min/avg/max/mdev =
        // 10.1/12.5/15.0/2.0 ms" that is 12.5.
        Matcher m = Pattern.compile(".*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms", 42).matcher(pingOutput);
        String pingResult = "";
        if (m.find()) {
            pingResult = m.group(2);
        }
        // With no match pingResult stays empty, parseFloat throws, and defaultPingMs is returned.
        try {
            pingMs = Float.parseFloat(pingResult);
        } catch (Exception e) {
        }
        return pingMs;
    }

    /**
     * Returns the active network info, or null if it is not available.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = null;
        try {
            connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (NullPointerException e) {
        }
        if (connectivity == null) {
            return null;
        }
        try {
            return connectivity.getActiveNetworkInfo();
        } catch (Exception e2) {
            return null;
        }
    }
}
