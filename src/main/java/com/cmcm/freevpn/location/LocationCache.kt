/*
 * Stores a location's toString form under PREF_KEY; LocationManager.getCachedLocation reads it
 * back with LocationInfo.parse.
 */
package com.cmcm.freevpn.location

import com.cmcm.freevpn.pref.FreeVPNPref

class LocationCache {
    fun saveLocation(location: LocationInfo) {
        FreeVPNPref.getIns().putString(PREF_KEY, location.toString())
    }

    companion object {
        const val PREF_KEY = "location_disk_cache"
    }
}
