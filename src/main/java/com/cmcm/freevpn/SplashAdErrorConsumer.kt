package com.cmcm.freevpn

import android.view.View
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeoutException

/**
 * Error consumer for the splash ad load stream. Timeouts and other failures are
 * recorded as different states; either way the not-available layout is shown on
 * the ad container.
 */
class SplashAdErrorConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(throwable: Any?) {
        val t = throwable as Throwable?
        if (t is TimeoutException) {
            tab.stateTracker!!.state = 8
        } else {
            tab.stateTracker!!.state = 3
        }
        // View changes are posted to the UI thread because this consumer may be called off it.
        tab.runOnUiThread(Runnable {
            tab.mSplashAdView!!.resetAdView()
            tab.mSplashAdView!!.mAdContainer!!.removeAllViews()
            tab.mSplashAdView!!.mAdNotAvailableLayout!!.visibility = View.VISIBLE
        })
    }
}
