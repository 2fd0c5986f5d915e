package com.cmcm.freevpn.util;

import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

/**
 * Work the background service does off its main thread when it starts.
 */
public final class BackgroundInit {
    private BackgroundInit() {
    }

    /**
     * Loads the auto-connect settings that the service's app monitor acts on; the service loads
     * them again at each screen-on.
     */
    public static void init() {
        AutoConnectHelper.init();
    }
}
