package com.cmcm.freevpn

import android.view.Gravity
import com.cmcm.freevpn.feature.FeatureTracker
import com.cmcm.freevpn.pref.PrefManager
import com.cmcm.freevpn.ui.dialog.IntroductionDialog

/**
 * Runnable that shows the one-time introduction dialog.
 * Only shown if vpn_intro_visited preference is not set.
 */
class IntroductionRunnable(private val tab: MainActivityPagerSlidingTab) : Runnable {

    override fun run() {
        // A missing preference counts as not visited.
        if (!PrefManager.instance().getBoolean("vpn_intro_visited", false)) {
            IntroductionDialog(tab.appContext).showWithType(Gravity.CENTER)
            // The flag is set right after showing, so later runs skip the dialog however it is
            // closed.
            PrefManager.instance().putBoolean("vpn_intro_visited", true)
            FeatureTracker.track()
            FeatureTracker.track(1)
        }
    }
}
