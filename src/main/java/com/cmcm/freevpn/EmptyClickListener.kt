package com.cmcm.freevpn

import android.view.View

/**
 * Click listener that consumes clicks without doing anything.
 */
class EmptyClickListener(private val tab: MainActivityPagerSlidingTab) : View.OnClickListener {

    /**
     * Setting any listener makes the view clickable, so taps stop here.
     */
    override fun onClick(v: View?) {
        // Intentionally empty.
    }
}
