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
        val highRevenueCard = tab.adLoader!!.loadedCards.peek() ?: return
        tab.stateTracker!!.state = 2
        tab.applyAdTheme(highRevenueCard, tab.themeId)
        // A click on this card closes the splash into the title icon, as on the fallback path.
        highRevenueCard.onShownCallback = Runnable { tab.showSplashAd() }
        tab.showNativeAd(highRevenueCard)
        // Taken after showNativeAd, so the time follows the ad display.
        tab.stateTracker!!.stateStartTime = System.currentTimeMillis()
        tab.splashAd = controller
        tab.showSplashLayout()
        val splashAdView = tab.mSplashAdView
        splashAdView!!.prepareAd()
        splashAdView.mAdSkipLayout!!.visibility = View.VISIBLE
        tab.mSplashAdView!!.startAd()
        // The countdown display starts from zero elapsed.
        tab.updateCountDown(0L)
    }
}
