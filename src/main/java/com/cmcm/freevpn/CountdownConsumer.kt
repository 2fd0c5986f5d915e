package com.cmcm.freevpn

import io.reactivex.functions.Consumer

/**
 * RxJava consumer that updates the splash countdown display on each timer tick.
 */
class CountdownConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(elapsed: Any?) {
        // A null or non-Long tick throws here.
        val elapsedLong = elapsed as Long
        tab.updateCountDown(elapsedLong)
        // The display updates before the timer stops, so the final tick is shown.
        if (elapsed == tab.countDownEndTime) {
            tab.cancelTimer()
            tab.mSplashAdView!!.finishCountDown()
        }
    }
}
