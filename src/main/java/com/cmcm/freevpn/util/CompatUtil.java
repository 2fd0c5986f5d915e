package com.cmcm.freevpn.util;

import android.os.Build;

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
}
