package com.cmcm.freevpn

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View

/**
 * View.OnClickListener that opens or closes the navigation drawer.
 */
class DrawerToggleClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null drawer layout ignores the click.
        if (tab.mDrawerLayout == null) return
        if (tab.mDrawerLayout.a()) {
            tab.mDrawerLayout.a(false)
        } else {
            val drawerView = tab.mDrawerLayout.a(Gravity.LEFT)
            if (drawerView != null) {
                tab.mDrawerLayout.e(drawerView)
            } else {
                // This is thrown when no drawer child has left gravity. The message names that
                // gravity.
                throw IllegalArgumentException(
                    "No drawer view found with gravity " +
                    DrawerLayout.b(Gravity.LEFT)
                )
            }
        }
    }
}
