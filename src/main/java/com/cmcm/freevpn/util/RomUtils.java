package com.cmcm.freevpn.util;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Vendor ROMs that keep their own switch for floating windows. The Boolean flags cache the
 * CompatUtil probes for the process; null means not probed yet.
 */
public final class RomUtils {
    public static Boolean customRomFlag;
    public static Boolean thirdVendorRomFlag;
    public static Boolean fourthVendorRomFlag;

    private static Boolean primaryVendorRom;
    private static Boolean secondaryVendorRom;

    private RomUtils() {
    }

    /**
     * Xiaomi's MIUI, which names its version in ro.miui.ui.version.name.
     */
    public static boolean isPrimaryVendorRom() {
        if (primaryVendorRom == null) {
            primaryVendorRom = hasProperty("ro.miui.ui.version.name");
        }
        return primaryVendorRom;
    }

    /**
     * Huawei's EMUI, which names its version in ro.build.version.emui.
     */
    public static boolean isSecondaryVendorRom() {
        if (secondaryVendorRom == null) {
            secondaryVendorRom = hasProperty("ro.build.version.emui");
        }
        return secondaryVendorRom;
    }

    static boolean hasProperty(String key) {
        return !TextUtils.isEmpty(SystemProperties.get(key, ""));
    }
}
