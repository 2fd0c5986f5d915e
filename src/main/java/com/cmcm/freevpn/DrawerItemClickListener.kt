/*
 * Turns a tap on a drawer row into that item's id, which is tracked, passed to the tab's selection
 * handler and then followed by closing the drawer.
 */
package com.cmcm.freevpn

import android.view.View
import android.widget.AdapterView
import com.cmcm.freevpn.ui.adapters.DrawerItem

/**
 * AdapterView.OnItemClickListener that dispatches drawer menu item selections.
 */
class DrawerItemClickListener(private val tab: MainActivityPagerSlidingTab) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (tab.drawerAdapter == null) return
        // A position with no item ends the click here, so nothing is tracked and the drawer stays
        // open.
        val drawerItem = tab.drawerAdapter!!.getItem(position) as DrawerItem? ?: return
        MainActivityPagerSlidingTab.trackDrawerItem(drawerItem.id)
        tab.onDrawerItemSelected(tab, drawerItem.id)
        tab.mDrawerLayout.closeDrawers()
    }
}
