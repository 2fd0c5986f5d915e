package com.cmcm.freevpn

import android.view.View
import io.reactivex.functions.Consumer

/**
 * RxJava consumer that hides the splash layout and records the splash state.
 */
class SplashAdDismissConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        // The emitted value is ignored. Any emission hides the splash and records state 3.
        tab.mSplashAdLayout!!.visibility = View.GONE
        tab.stateTracker!!.state = 3
    }
}
