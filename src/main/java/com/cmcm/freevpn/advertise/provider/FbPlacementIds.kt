/*
 * Reads Facebook Audience Network placement ids for each ad slot from the "cmvpn_ad" remote config
 * section. Each slot has a plain key and a "_h" key, and both are read the same way. The config
 * value is a comma-separated list that is split into an array. Callers get every placement
 * configured for the slot, in the order they were written.
 */
package com.cmcm.freevpn.advertise.provider

import com.cmsecurity.essential.config.CubeCfgDataWrapper

/**
 * Stateless. Each call reads the config again and returns a new array, so a caller may change its
 * copy without affecting other callers.
 */
object FbPlacementIds {
    @JvmStatic
    fun getDailyCheckinPlacements() : Array<String>{
        // split(",") neither trims nor drops empty parts. "a,b" gives [a, b], "a, b" gives [a, "
        // b"], "a,b," gives [a, b, ""], and a value with no comma gives a one-element array.
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_daily_checkin",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    /**
     * Same parsing as above, for the "_h" key of the daily check-in slot.
     */
    @JvmStatic
    fun getDailyCheckinHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_daily_checkin_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeTaskPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_task",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeTaskHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_task_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeDisconnectPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_disconnect",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeDisconnectHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_disconnect_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeTimewallPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_timewall",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeTimewallHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_timewall_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeSplashPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_splash",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeSplashHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_splash_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeAutoconnectPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_autoconnect",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeAutoconnectHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_autoconnect_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeConnectPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_connect",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }

    @JvmStatic
    fun getNativeConnectHighPlacements() : Array<String>{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "fb_native_connect_h",
            "000000000000000_000000000000000").split(",").toTypedArray()
    }
}
