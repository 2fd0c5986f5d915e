/*
 * Resolves the AdMob ad unit ids for each ad slot and builds the AdRequest used to load them.
 * Every getter reads one key from the "cmvpn_ad" section of CubeCfgDataWrapper and passes a
 * built-in id as the default. Most slots come in a plain and a "high" variant, and connect also
 * has a "high_geo" variant. buildAdRequest decides from a remote flag or the caller's argument
 * whether the cached device location goes into the request, and adRequest is the shortcut that
 * passes false.
 */
package com.cmcm.freevpn.advertise.ads

import com.cmsecurity.essential.config.CubeCfgDataWrapper
import com.cmcm.freevpn.location.LocationManager
import com.google.android.gms.ads.AdRequest

/**
 * Holds no state of its own: each getter asks the config on every call and never caches the result
 * here.
 */
object AdUnits {

    @JvmStatic
    fun getTimewallNativeAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_timewall_native", "ca-app-pub-0000000000000000/0000000001")
    }

    @JvmStatic
    fun getTimewallNativeHighAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_timewall_native_high",
                    "ca-app-pub-0000000000000000/0000000002")
    }

    @JvmStatic
    fun getDisconnectNativeAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_disconnect_native",
            "ca-app-pub-0000000000000000/0000000003")
    }

    @JvmStatic
    fun getDisconnectNativeHighAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_disconnect_native_high",
                    "ca-app-pub-0000000000000000/0000000004")
    }

    @JvmStatic
    fun getSplashNativeAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_splash_native",
            "ca-app-pub-0000000000000000/0000000005")
    }

    @JvmStatic
    fun getSplashNativeHighAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_splash_native_high",
            "ca-app-pub-0000000000000000/0000000006")
    }

    @JvmStatic
    fun getAutoconnectAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_autoconnect",
            "ca-app-pub-0000000000000000/0000000007")
    }

    @JvmStatic
    fun getAutoconnectHighAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_autoconnect_high",
            "ca-app-pub-0000000000000000/0000000008")
    }

    @JvmStatic
    fun getInterstitialCheckinHighAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_checkin_high",
            "ca-app-pub-0000000000000000/0000000009")
    }

    @JvmStatic
    fun getInterstitialCheckinAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_checkin", 
            "ca-app-pub-0000000000000000/0000000010")
    }

    @JvmStatic
    fun getInterstitialTaskHighAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_task_high", 
            "ca-app-pub-0000000000000000/0000000011")
    }

    @JvmStatic
    fun getInterstitialTaskAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_task", 
            "ca-app-pub-0000000000000000/0000000012")
    }

    @JvmStatic
    fun getInterstitialDisconnectHighAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_disconnect_high", 
            "ca-app-pub-0000000000000000/0000000013")
    }

    @JvmStatic
    fun getInterstitialDisconnectAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_disconnect", 
            "ca-app-pub-0000000000000000/0000000014")
    }

    /**
     * Connect is the only slot here with three ids: geo, high and plain.
     */
    @JvmStatic
    fun getInterstitialConnectHighGeoAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_connect_high_geo", 
            "ca-app-pub-0000000000000000/0000000015")
    }

    @JvmStatic
    fun getInterstitialConnectHighAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_connect_high", 
            "ca-app-pub-0000000000000000/0000000016")
    }

    @JvmStatic
    fun getInterstitialConnectAdId(): String {
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_connect", 
            "ca-app-pub-0000000000000000/0000000017")
    }

    @JvmStatic
    fun getInterstitialInterConnectedAdId() : String{
        return CubeCfgDataWrapper.getString("cmvpn_ad", "admob_interstitial_inter_connect", 
            "ca-app-pub-0000000000000000/0000000014")
    }

    /**
     * The getter runs on every read, so each access builds a new AdRequest and checks the geo flag
     * again.
     */
    @JvmStatic
    val adRequest: AdRequest
        get() = buildAdRequest(false)

    // Adds the device location when geo targeting is enabled remotely or requested by the caller
    @JvmStatic
    fun buildAdRequest(geoAware: Boolean) : AdRequest{
        // The remote flag overrides the argument. With "admob_geo_aware" set to true, even
        // adRequest, which passes false, gets the location attached. With the flag false, only
        // buildAdRequest(true) adds it.
        return if(CubeCfgDataWrapper.getBoolean("cmvpn_ad", "admob_geo_aware", false) || geoAware){
            LocationManager()
            val location = LocationManager.getCachedLocation()
            // setLocation puts the cached location into the request's targeting data.
            AdRequest.Builder().setLocation(location).build()
        }else{
            AdRequest.Builder().build()
        }
    }
}
