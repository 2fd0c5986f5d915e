package com.cmcm.freevpn.util;

import android.os.Build;

/**
 * What the running Android release lets the app do.
 */
public final class FeatureUtil {
    private FeatureUtil() {
    }

    /**
     * The sticky connectivity broadcast tells the current network state up to Android 6. From
     * Android 7 (API 24) apps are no longer kept up to date through it, so ConnectivityManager is
     * asked instead.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Whether a service may open the see-through error dialog activity on its own. Android 10
     * (API 29) blocks activity starts from the background, so there a toast tells the error.
     */
    public static boolean canShowDialog() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
