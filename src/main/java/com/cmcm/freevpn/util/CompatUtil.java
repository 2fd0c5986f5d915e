package com.cmcm.freevpn.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.cmcm.freevpn.FreeVPNApplication;

/**
 * Vendor ROM probes for floating windows outside an activity. Primary and secondary vendors are
 * in RomUtils; this class adds the others.
 */
public final class CompatUtil {
    private CompatUtil() {
    }

    /**
     * The system keeps a per-app switch for floating windows (the app-ops check) from API 19.
     */
    public static boolean supportsFloatPermissionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * A vendor ROM with its own floating-window switch.
     */
    public static boolean isCustomRom() {
        return RomUtils.isPrimaryVendorRom() || RomUtils.isSecondaryVendorRom() || isThirdVendorRom() || isFourthVendorRom();
    }

    /**
     * Vivo's Funtouch OS, a further ROM with such a switch.
     */
    public static boolean isCustomRomVariant() {
        return RomUtils.hasProperty("ro.vivo.os.version");
    }

    /**
     * Meizu's Flyme, which names itself in the build's display id.
     */
    public static boolean isThirdVendorRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * Oppo's ColorOS.
     */
    public static boolean isFourthVendorRom() {
        return RomUtils.hasProperty("ro.build.version.opporom");
    }

    /**
     * MIUI shows toast-type windows while its switch refuses system-alert ones.
     */
    public static boolean isToastPreferredRom() {
        return RomUtils.isPrimaryVendorRom();
    }

    public static boolean hasPrimaryVendorFloatPermission() {
        return isFloatWindowAllowed();
    }

    public static boolean hasSecondaryVendorFloatPermission() {
        return isFloatWindowAllowed();
    }

    public static boolean hasThirdVendorFloatPermission() {
        return isFloatWindowAllowed();
    }

    public static boolean hasFourthVendorFloatPermission() {
        return isFloatWindowAllowed();
    }

    public static boolean hasVariantFloatPermission() {
        return isFloatWindowAllowed();
    }

    /**
     * The vendor ROMs keep their floating-window switch in the system's app-ops entry for
     * system-alert windows, so one check serves them all (from API 19).
     */
    private static boolean isFloatWindowAllowed() {
        if (!supportsFloatPermissionCheck()) {
            return true;
        }
        Context context = FreeVPNApplication.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow("android:system_alert_window", Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
