/*
 * Each handled intent builds a new LocationManager on the service's worker thread and starts one
 * location request.
 */
package com.cmcm.freevpn.location

import android.app.IntentService
import android.content.Intent

class LocationService : IntentService("LocationService") {
    override fun onHandleIntent(intent: Intent?) {
        LocationManager.requestLocation(LocationManager())
    }
}
