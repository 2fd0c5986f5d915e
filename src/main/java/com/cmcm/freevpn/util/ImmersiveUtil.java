package com.cmcm.freevpn.util;

import android.os.Build;

public final class ImmersiveUtil {
    private ImmersiveUtil() {
    }

    /**
     * A translucent status bar (FLAG_TRANSLUCENT_STATUS) exists from API 19.
     */
    public static boolean isImmersiveEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
