package com.cmcm.freevpn

import android.support.v4.widget.DrawerLayout
import android.view.View

/**
 * Drawer listener that notifies the tab and scrolls the drawer list to the top.
 */
class DrawerStateListener(private val tab: MainActivityPagerSlidingTab) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerOpened(drawerView: View) {
        tab.markDrawerOpened()
    }

    override fun onDrawerClosed(drawerView: View) {
        if (tab.mDrawerListView != null) {
            // This scrolls the drawer list to the top. A null list view skips it.
            tab.mDrawerListView.smoothScrollToPosition(0)
        }
    }
}
