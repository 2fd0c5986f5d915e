package com.cmcm.freevpn.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

/**
 * Checks, before a VPN connection, that the device's network can carry it: a network is
 * connected, and it does not hold traffic at a sign-in page. It asks the system's connectivity
 * state and sends nothing itself.
 */
public final class ConnectivityProbe {
    private ConnectivityProbe() {
    }

    /**
     * Throws InterruptedException when the calling thread is interrupted (the connection attempt
     * was dropped) between probes.
     */
    public static ProtectScanResults runProbes(Context context) throws InterruptedException {
        long start = SystemClock.elapsedRealtime();
        ProtectScanResults results = new ProtectScanResults();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeInfo == null || !activeInfo.isConnected()) {
            results.addFailure(ProtectScanResults.ResultItem.NO_NETWORK);
        }
        checkInterrupted();
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                results.addFailure(ProtectScanResults.ResultItem.NEED_TO_LOGIN);
            }
        }
        checkInterrupted();
        results.elapsedMillis = SystemClock.elapsedRealtime() - start;
        return results;
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }
}
