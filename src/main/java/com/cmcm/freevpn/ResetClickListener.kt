package com.cmcm.freevpn

import android.view.View

/**
 * Click listener that clears the entry flag ([MainActivityPagerSlidingTab.setEntryFlag])
 * and then closes the splash ([MainActivityPagerSlidingTab.showSplashAd]).
 */
class ResetClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag is cleared before the splash closes.
        tab.setEntryFlag(false)
        tab.showSplashAd()
    }
}
