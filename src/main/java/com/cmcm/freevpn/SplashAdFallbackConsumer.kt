package com.cmcm.freevpn

import io.reactivex.functions.Consumer

/**
 * RxJava consumer that polls the next queued ad card and, if one is available, shows it.
 */
class SplashAdFallbackConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(throwable: Any?) {
        // With no card left, return without recording a state.
        val card = tab.adLoader!!.takeCard() ?: return
        tab.stateTracker!!.state = 2
        tab.applyAdTheme(card, tab.themeId)
        // A click on this card closes the splash into the title icon.
        card.onShownCallback = Runnable { tab.showSplashAd() }
        tab.mSplashAdView!!.resetAdView()
        tab.mSplashAdView!!.showAdView()
        tab.showNativeAd(card)
    }
}
