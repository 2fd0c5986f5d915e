/*
 * Sends Firebase Analytics events tagged with the app version, SIM MCC and locale. These values
 * are set once as Firebase user properties and also copied into commonParams, which every logging
 * method here includes in its event. DnsLookupTask resolves the API host, logs up to seven
 * resolved addresses, and records when it succeeded. isDnsLookupDue checks that time against a
 * three-hour window.
 */
package com.cmcm.freevpn.analytics

import android.os.Bundle
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.util.DeviceInfo2
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.InetAddress
import java.util.Locale

/**
 * Analytics
 */
object Analytics {
    private var lastDnsLookupTime: Long = 0

    /**
     * Filled once by the init block and then only read. logAppCreate, logDisconnect and the DNS
     * failure path pass it directly; the other paths copy it into a new Bundle before adding their
     * own keys.
     */
    private val commonParams = Bundle()

    private val firebase = FirebaseAnalytics.getInstance(FreeVPNApplication.getInstance()).apply {
        setUserProperty("version_code", "10551010")
        setUserProperty("version_name", "1.5.5")
        setUserProperty("mcc", DeviceInfo2.getSimMcc(FreeVPNApplication.getInstance()))
        setUserProperty("locale", Locale.getDefault().toString())
    }

    init {
        commonParams.run {
            putString("version_name", "1.5.5")
            putString("version_code", "10551010")
            putString("mcc", DeviceInfo2.getSimMcc(FreeVPNApplication.getInstance()))
            putString("locale", Locale.getDefault().toString())
        }
    }

    fun logAppCreate() {
        firebase.logEvent("application_create", commonParams)
    }

    fun isDnsLookupDue(): Boolean {
        // A lookup is due if none has succeeded yet or if more than 10,800,000 ms (3 h) have
        // passed. A failed lookup never updates the time, so it stays due.
        return lastDnsLookupTime == 0L || (System.currentTimeMillis() - lastDnsLookupTime) > (3 * 60 * 60 * 1000)
    }

    object DnsLookupTask : Runnable {
        override fun run() {
            try {
                val domain = "api.vpn-service.example"
                val addresses = InetAddress.getAllByName(domain)
                val bundle = Bundle()
                bundle.putAll(commonParams)
                val size = addresses.size
                outer@ for (i in 0 until size) {
                    bundle.putString("dns_$i", addresses[i].canonicalHostName + " " + addresses[i].hostAddress)
                    // The check runs after the put, so indices 0 through 6 are logged: with ten
                    // addresses, only dns_0 to dns_6 are sent.
                    if (i > 5) break@outer
                }
                firebase.logEvent("api_dns_lookup_result", bundle)
                // Updated only after the lookup and its event have both completed.
                lastDnsLookupTime = System.currentTimeMillis()
            } catch (e: Exception) {
                // Any exception, such as an unknown host, logs a failure event that carries only
                // the common values.
                firebase.logEvent("api_dns_lookup_fail", commonParams)
            }
        }
    }

    fun logEvent(base: ReportEvent) {
        val bundle = Bundle()
        bundle.putAll(commonParams)
        // Added after the common values, so a key in the event's own bundle replaces a common key
        // of the same name.
        bundle.putAll(base.bundle)
        firebase.logEvent(base.eventName, bundle)
    }

    fun logDisconnect(item: DisconnectReason) {
        val name: String
        when (item.code) {
            1 -> name = "CLICK_DISCONNECT"
            2 -> name = "NO_NETWORK"
            3 -> name = "NO_VIP_QUOTA"
            4 -> name = "CHANGE_SERVER"
            5 -> name = "CHANGE_MODE"
            6 -> name = "OTHERS"
            7 -> name = "ABNORMAL"
            8 -> name = "FROM_NOTIFICATION"
            9 -> name = "PERMISSION_REVOKE"
            10 -> name = "UDP_ERROR"
            11 -> name = "NO_NET_FROM_CHANGED"
            20 -> name = "USER_CLICK_RETRY"
            21 -> name = "CONNECTION_FROM_WIFI"
            22 -> name = "CLICK_NOTI_CANCEL"
            23 -> name = "AUTOCONNECT_CANCEL"
            24 -> name = "AUTOCONNECT_BACK_HOME"
            25 -> name = "UDP_ERROR_DROP_CONNECT"
            else -> name = "UNKNOWN"
        }

        // Locale.ROOT makes the lowercasing independent of the device language. Code 4 gives
        // "disconnect_change_server"; an unlisted code such as 15 gives "disconnect_unknown".
        firebase.logEvent("disconnect_" + name.lowercase(Locale.ROOT), commonParams)
    }
}
