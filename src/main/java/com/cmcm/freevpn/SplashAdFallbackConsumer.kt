package com.cmcm.freevpn

import io.reactivex.functions.Consumer

/**
 * RxJava consumer that polls the next queued ad card and, if one is available, shows it.
 */
class SplashAdFallbackConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(throwable: Any?) {
        // With no card left, return without recording a state.
        val card = tab.adLoader!!.pollNext() ?: return
        tab.stateTracker!!.setState(2)
        MainActivityPagerSlidingTab.applyTheme(card, tab.themeId)
        // Once shown, this card proceeds to main rather than finishing the splash.
        card.onShownCallback = Runnable { tab.proceedToMain() }
        tab.mSplashAdView!!.resetAdView()
        tab.mSplashAdView!!.showAdView()
        tab.showAd(card)
    }
}
