package com.cmcm.freevpn

import android.view.View

/**
 * Click listener that calls [MainActivityPagerSlidingTab.resetEntryFlag]
 * and then [MainActivityPagerSlidingTab.enterMain].
 */
class ResetClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag is reset before entering main, so enterMain sees it cleared.
        MainActivityPagerSlidingTab.resetEntryFlag()
        tab.enterMain()
    }
}
