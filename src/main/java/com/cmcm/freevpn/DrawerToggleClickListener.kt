package com.cmcm.freevpn

import android.view.Gravity
import android.view.View

/**
 * View.OnClickListener that opens or closes the navigation drawer.
 */
class DrawerToggleClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null drawer layout ignores the click.
        if (tab.mDrawerLayout == null) return
        if (tab.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            tab.mDrawerLayout.closeDrawers()
        } else {
            // This throws when no drawer child has left gravity. The message names that gravity.
            tab.mDrawerLayout.openDrawer(Gravity.LEFT)
        }
    }
}
