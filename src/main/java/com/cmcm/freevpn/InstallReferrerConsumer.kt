package com.cmcm.freevpn

import com.cmcm.freevpn.cloud.model.GainInfo
import com.cmcm.freevpn.pref.PrefManager
import io.reactivex.functions.Consumer

/**
 * RxJava consumer that processes a gain result for the install referrer.
 * On success: clears the stored referrer and marks install-from-utm-content preference.
 */
class InstallReferrerConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val gainInfo = o as GainInfo?
        if (gainInfo != null) {
            PrefManager.instance().putString("INSTALL_REFERRER_UTM_CONTENT", "")
            PrefManager.instance().putBoolean("INSTALL_FROM_UTM_CONTENT", true)
        }
    }
}
