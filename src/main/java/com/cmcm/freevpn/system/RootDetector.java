package com.cmcm.freevpn.system;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a su binary on a usual path, or a build signed with test
 * keys. Evaluated once per process.
 */
public final class RootDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private static Boolean rooted;

    private RootDetector() {
    }

    public static synchronized boolean isRooted() {
        if (rooted == null) {
            rooted = hasTestKeys() || hasSuBinary();
        }
        return rooted;
    }

    private static boolean hasTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
