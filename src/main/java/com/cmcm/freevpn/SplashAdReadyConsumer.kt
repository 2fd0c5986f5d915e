package com.cmcm.freevpn

import android.view.View
import com.cmcm.freevpn.advertise.api.AdController
import io.reactivex.functions.Consumer

/**
 * RxJava consumer that shows the first queued ad card once an ad result arrives.
 */
class SplashAdReadyConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val controller = o as AdController?
        if (tab.splashShown) return
        // With no queued card, the splash is left untouched and no state is recorded.
        val highRevenueCard = tab.adLoader!!.queue.peek() ?: return
        tab.stateTracker!!.setState(2)
        MainActivityPagerSlidingTab.applyTheme(highRevenueCard, tab.themeId)
        // Once shown, this card finishes the splash. The fallback path proceeds to main instead.
        highRevenueCard.onShownCallback = Runnable { tab.finishSplash() }
        tab.showAd(highRevenueCard)
        // Taken after showAd, so the time follows the ad display.
        tab.stateTracker!!.stateTime = System.currentTimeMillis()
        tab.splashAd = controller
        tab.showSplashLayout()
        val splashAdView = tab.mSplashAdView
        splashAdView!!.prepareAd()
        splashAdView.mAdSkipLayout!!.visibility = View.VISIBLE
        tab.mSplashAdView!!.startAd()
        // The countdown display starts from zero elapsed.
        tab.updateCountdown(0L)
    }
}
