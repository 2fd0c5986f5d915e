package com.cmcm.freevpn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Shared decode options for the app's drawn assets: full 32-bit colour with alpha, no
     * dithering, and purgeable pixels on the releases that honour it.
     */
    @SuppressWarnings("deprecation")
    public static void initOptions(BitmapFactory.Options options) {
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
    }
}
