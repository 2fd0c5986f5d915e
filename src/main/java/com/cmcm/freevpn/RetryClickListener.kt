package com.cmcm.freevpn

import android.view.View

/**
 * Click listener that hides the error prompt and triggers
 * [MainActivityPagerSlidingTab.refreshUserInfo] without the offline toast.
 */
class RetryClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The prompt is hidden before the retry starts.
        tab.hideErrorPrompt()
        tab.refreshUserInfo(false)
    }
}
