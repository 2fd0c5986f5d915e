package com.cmcm.freevpn

import android.support.v4.widget.DrawerLayout

/**
 * DrawerLayout.c that notifies the tab and scrolls the drawer list to the top.
 */
class DrawerStateListener(private val tab: MainActivityPagerSlidingTab) : DrawerLayout.c {

    override fun a() {
        tab.markDrawerOpened()
    }

    override fun b() {
        if (tab.mDrawerListView != null) {
            // This scrolls the drawer list to the top. A null list view skips it.
            tab.mDrawerListView.smoothScrollToPosition(0)
        }
    }
}
