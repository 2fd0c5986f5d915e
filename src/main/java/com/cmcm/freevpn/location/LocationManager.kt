/*
 * Fetches the client's location from a Retrofit API and caches it in preferences. The API's base
 * URL comes from remote config. requestLocation enqueues the call asynchronously. LocationCallback
 * then discards results at (0, 0) and saves the rest through LocationCache. getCachedLocation
 * parses the stored string and rebuilds an Android Location from it.
 */
package com.cmcm.freevpn.location

import android.location.Location
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.util.AppLogger
import com.cmsecurity.essential.config.RemoteConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LocationManager {
    /**
     * The base URL is read once, when the manager is constructed, so later remote config changes
     * only apply to new instances.
     */
    private val api = Retrofit.Builder().baseUrl(RemoteConfig.getString("cm_vpn", "location_api_host", "https://api.vpn-service.example"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(LocationApi::class.java)
    private val cache = LocationCache()

    interface LocationListener {
    }

    class LocationCallback(private val manager: LocationManager) : Callback<LocationInfo> {
        private val listener: LocationListener? = null

        override fun onResponse(call: Call<LocationInfo>, response: Response<LocationInfo>) {
            AppLogger.init()

            // Retrofit gives a null body for unsuccessful responses; sanitize passes that null
            // through, so nothing is saved.
            val data = sanitize(response.body())
            data?.run {
                StringBuilder("cache location: ").append(data.toString())
                AppLogger.init()
                manager.cache.saveLocation(data)
            }
            if (listener != null) {
                createLocation(data)
            }
        }

        override fun onFailure(call: Call<LocationInfo>, t: Throwable) {
            StringBuilder("error: ").append(t.message)
            AppLogger.init()
        }
    }

    companion object {
        fun requestLocation(manager: LocationManager) {
            manager.api.fetchClientInfo().enqueue(LocationCallback(manager))
        }

        fun getCachedLocation(): Location? {
            val result = FreeVPNPref.getIns().getString(LocationCache.PREF_KEY, "")
            return createLocation(LocationInfo.parse(result)).also {
                if (it != null) {
                    StringBuilder("cached location available: ").append(it)
                }
                AppLogger.init()
            }
        }

        // A location at exactly (0, 0) is treated as missing
        fun sanitize(info: LocationInfo?): LocationInfo? {
            return info?.run {
                // Both coordinates must be zero: latitude 0.0 with longitude 12.5 is kept.
                if (latitude == 0.0 && longitude == 0.0) null else this
            }
        }

        private fun createLocation(info: LocationInfo?): Location? {
            return info?.run {
                // Only latitude and longitude are copied; every other Location field keeps its
                // default.
                Location("").apply {
                    latitude = this@run.latitude
                    longitude = this@run.longitude
                }
            }
        }
    }
}
