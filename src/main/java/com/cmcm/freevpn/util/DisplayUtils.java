/*
 * Converts sizes between dp, sp and pixels and reports screen measures. Most helpers read
 * DisplayMetrics that initDisplayMetrics caches once from a Context; until then they fall back to
 * a 720x1280 screen at density 2. Scale factors for layouts sized to a 720 px width or a 1280 px
 * height are computed on first use and then kept. So they reflect whichever metrics, real or
 * fallback, were present at that moment.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.cmcm.freevpn.FreeVPNApplication;

public final class DisplayUtils
{
    /**
     * Computed by applyDimensionUnit unit 10 on first use and kept; null means not computed.
     */
    public static Float scale720;
    public static Float scale1280;
    private static DisplayMetrics displayMetrics;
    private static Resources resources;
    
    /**
     * Units 1 and 2 are the TypedValue dp and sp conversions; 6 and 7 turn pixels into dp and sp;
     * 8 and 10 scale by the 1280-height or 720-width factor before dp to px; 9 returns the scaled
     * value alone; other units give 0.
     */
    private static float applyDimensionUnit(final int unit, final float value, final DisplayMetrics metrics) {
        switch (unit) {
            default: {
                return 0.0f;
            }
            case 1:
            case 2: {
                return TypedValue.applyDimension(unit, value, metrics);
            }
            case 6: {
                return value / metrics.density;
            }
            case 7: {
                return value / metrics.scaledDensity;
            }
            case 8: {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getScale1280() * value, metrics);
            }
            case 9: {
                return getScale1280() * value;
            }
            case 10: {
                if (DisplayUtils.scale720 == null) {
                    // Example: width 1080 at density 3 gives 1080*2/(3*720) = 1.0; the fallbacks
                    // 720 and 2 also give 1.0.
                    DisplayUtils.scale720 = getScreenWidth() * 2.0f / (getScreenDensity() * 720.0f);
                }
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scale720 * value, metrics);
            }
        }
    }
    
    /**
     * The cast truncates: 10 dp at density 2.625 is 26.25 px, returned as 26.
     */
    public static int dpToPx(final Context context, final float dp) {
        return (int)applyDimensionUnit(1, dp, context.getResources().getDisplayMetrics());
    }
    
    /**
     * Before initDisplayMetrics the dp value is returned as is, not scaled by the fallback density
     * of 2.
     */
    public static int dpToPxScreen(final float dp) {
        if (!hasDisplayMetrics()) {
            return (int)dp;
        }
        return (int)applyDimensionUnit(1, dp, DisplayUtils.displayMetrics);
    }
    
    /**
     * Pixel size of a region flag: the 40 dp flag frame of the region list
     * (profile_region_list_item), so flags preloaded at this size are the ones the list draws.
     */
    public static int getFlagSize() {
        return dpToPxScreen(40.0f);
    }

    /**
     * With metrics, 30 px is turned into dp and truncated: density 3 gives 10.0; without metrics,
     * 30.0.
     */
    public static float getDefaultTextSizeSp() {
        if (hasDisplayMetrics()) {
            return (int)applyDimensionUnit(6, 30.0f, DisplayUtils.displayMetrics);
        }
        return 30.0f;
    }
    
    private static float getScale1280() {
        if (DisplayUtils.scale1280 == null) {
            // Example: height 1920 at density 3 gives 3840/3840 = 1.0; the value stays fixed after
            // the first call.
            DisplayUtils.scale1280 = getScreenHeight() * 2.0f / (getScreenDensity() * 1280.0f);
        }
        return DisplayUtils.scale1280;
    }
    
    public static int getScreenWidth() {
        if (!hasDisplayMetrics()) {
            return 720;
        }
        return DisplayUtils.displayMetrics.widthPixels;
    }
    
    public static int getScreenHeight() {
        if (!hasDisplayMetrics()) {
            return 1280;
        }
        return DisplayUtils.displayMetrics.heightPixels;
    }
    
    public static float getScreenDensity() {
        if (!hasDisplayMetrics()) {
            return 2.0f;
        }
        return DisplayUtils.displayMetrics.density;
    }
    
    /**
     * Read from the context's resource metrics, while the width below asks the window manager's
     * default display.
     */
    public static int getRealScreenHeight(final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    public static int getRealScreenWidth(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    
    /**
     * getIdentifier returns 0 when the platform dimen isn't found, which gives 0 here.
     */
    public static int getStatusBarHeight(final Context context) {
        final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }
    
    private static boolean hasDisplayMetrics() {
        return DisplayUtils.displayMetrics != null;
    }
    
    /**
     * Stores metrics only while none are stored; after a success, later calls return true without
     * reading the context. Resources may be stored even when the metrics lookup then fails.
     */
    public static synchronized boolean initDisplayMetrics(final Context context) {
        if (DisplayUtils.displayMetrics == null) {
            if (context == null) {
                return false;
            }
            if ((DisplayUtils.resources = context.getResources()) == null) {
                return false;
            }
            if ((DisplayUtils.displayMetrics = DisplayUtils.resources.getDisplayMetrics()) == null) {
                return false;
            }
        }
        return true;
    }
    
    public static int getNavigationBarHeight(final Context context) {
        if (context != null) {
            final Resources resources = context.getResources();
            final int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                return resources.getDimensionPixelSize(identifier);
            }
        }
        return 0;
    }
    
    /**
     * Pixel dimension divided by the cached density, or by 2 before init: 48 px at density 3 gives
     * 16.
     */
    public static float getDimenDp(final int resId) {
        final float density = getScreenDensity();
        return FreeVPNApplication.getInstance().getResources().getDimension(resId) / density;
    }
    
    static {
        DisplayUtils.displayMetrics = null;
        DisplayUtils.resources = null;
    }
}
