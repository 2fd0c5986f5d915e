package com.cmcm.freevpn.ui.host;

/**
 * A screen that names the views which take the system window insets in immersive mode.
 */
public interface FitsSystemWindowsHost {
    /**
     * The ids of the views to set fitsSystemWindows on, or null for none.
     */
    int[] getFitsSystemWindowIds();
}
