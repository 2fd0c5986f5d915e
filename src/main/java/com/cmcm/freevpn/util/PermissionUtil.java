package com.cmcm.freevpn.util;

import android.os.Build;

import com.cmcm.freevpn.system.RootDetector;

public final class PermissionUtil {
    public static boolean needsRuntimePermission() {
        // True only from API 23, where runtime permissions apply, and only when
        // DeviceInfo2.isHuaweiNxt() and RootDetector.isRooted() are both false.
        return Build.VERSION.SDK_INT >= 23 && !DeviceInfo2.isHuaweiNxt() && !RootDetector.isRooted();
    }
}
