/*
 * Reports page state changes to EventReporter2 only for the first page and only for states 1 and
 * 2; other pages and states send nothing.
 */
package com.cmcm.freevpn

import com.astuetz.PagerSlidingTabStrip
import com.cmcm.freevpn.report.EventReporter2

/**
 * PagerSlidingTabStrip.OnPageStateListener that reports state changes on the first page to EventReporter2.
 */
class PageChangeListener(private val tab: MainActivityPagerSlidingTab) : PagerSlidingTabStrip.OnPageStateListener {

    override fun onPageStateChanged(page: Int, state: Int) {
        if (page == 0) {
            if (state == 2) {
                EventReporter2.report(31)
            } else if (state == 1) {
                EventReporter2.report(30)
            }
        }
    }
}
