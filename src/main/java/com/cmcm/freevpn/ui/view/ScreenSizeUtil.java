/*
 * Reports a small screen when ActivityUtils gives an application screen width of 480 or less.
 */
package com.cmcm.freevpn.ui.view;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.ActivityUtils;

public final class ScreenSizeUtil {
    public static boolean isSmallScreen() {
        return ActivityUtils.getScreenWidth(FreeVPNApplication.getInstance()) <= 480;
    }
}
