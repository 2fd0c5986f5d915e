package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.cmcm.freevpn.system.RootDetector;

public final class PermissionUtil {
    public static boolean needsRuntimePermission() {
        // True only from API 23, where runtime permissions apply, and only when
        // DeviceInfo2.isHuaweiNxt() and RootDetector.isRooted() are both false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceInfo2.isHuaweiNxt() && !RootDetector.isRooted();
    }

    /**
     * Whether the app may add floating (overlay) windows: the user's overlay grant from API 23,
     * the SYSTEM_ALERT_WINDOW permission before it.
     */
    public static boolean hasFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkCallingOrSelfPermission(
                "android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the overlay permission the toast window type is the one an app can still add.
     */
    public static boolean isToastWindowRequired(Context context) {
        return !hasFloatPermission(context);
    }
}
