package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * The screen width in pixels, e.g. 1080 on a 1080 x 1920 phone held upright.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Activity.isDestroyed exists from API 17; before it no activity counts as destroyed.
     */
    public static boolean isDestroyed(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Large and extra-large screens (7 inches and more) count as tablets.
     */
    public static boolean isTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
