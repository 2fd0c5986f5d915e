package com.cmcm.freevpn

import com.cmcm.freevpn.ui.view.SplashAdView

/**
 * SplashAdListener bridge: connects SplashAdView callbacks to the tab's
 * ad flow actions. Each method records the splash state and then continues
 * the splash flow or reloads the ad.
 */
class SplashAdCallbacks(private val tab: MainActivityPagerSlidingTab) : SplashAdView.SplashAdListener {

    override fun onSkip() {
        tab.stateTracker!!.state = 5
        // Skip discards the next queued card before showing the splash again.
        tab.adLoader!!.takeCard()
        tab.showSplashAd()
    }

    override fun onComplete() {
        // Complete releases both the splash ad and the loader, which skip does not.
        tab.releaseSplashAd()
        tab.stateTracker!!.state = 6
        tab.adLoader!!.destroy()
        tab.showSplashAd()
    }

    override fun onRetry() {
        // Retry hides the view before reloading.
        tab.mSplashAdView!!.hideAdView()
        tab.stateTracker!!.state = 9
        tab.loadSplashAd()
    }
}
