/*
 * Ties the splash layout animation to the held splash ad: with an ad, the animation's start starts
 * it; without one, its end releases the splash, hides the layout and records state 8.
 */
package com.cmcm.freevpn

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Listener for the splash layout animation.
 */
class SplashAnimatorListener(private val tab: MainActivityPagerSlidingTab) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        if (tab.splashAd != null) {
            tab.mSplashAdView!!.startAd()
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (tab.splashAd != null) return
        tab.releaseSplashAd()
        tab.mSplashAdLayout!!.visibility = View.GONE
        tab.stateTracker!!.state = 8
    }
}
