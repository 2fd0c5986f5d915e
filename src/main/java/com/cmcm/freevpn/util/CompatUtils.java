package com.cmcm.freevpn.util;

import android.os.Build;

public final class CompatUtils {
    private CompatUtils() {
    }

    /**
     * The native watcher is a 32-bit program, so it runs only where the device takes 32-bit code.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_32_BIT_ABIS.length > 0;
    }
}
