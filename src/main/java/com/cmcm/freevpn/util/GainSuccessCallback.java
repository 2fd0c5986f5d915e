/*
 * Handles a successful invite-reward response from an RxJava stream. It hides the loading
 * animation, and for a non-null GainInfo it reports tracker 12, clears the stored UTM content and
 * marks the install as coming from UTM content. It then shows a type-1 result dialog on the
 * helper's context unless one is already showing. A null result only hides the animation.
 */
package com.cmcm.freevpn.util;

import com.cmcm.freevpn.analytics.ActionTracker;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.events.AppEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.dialog.InviteResultDialog;

public final class GainSuccessCallback implements io.reactivex.functions.Consumer {

    final GainDialogHelper helper;

    public GainSuccessCallback(GainDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void accept(Object gainInfo) {
        GainInfo result = (GainInfo) gainInfo;
        de.greenrobot.event.EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
        if (result != null) {
            new ActionTracker((byte) 12).report();
            PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", "");
            PrefManager.getInstance().putBoolean("INSTALL_FROM_UTM_CONTENT", true);
            if (helper.successDialog == null || (helper.successDialog != null && !helper.successDialog.isShowing())) {
                helper.successDialog = new InviteResultDialog(helper.context, 1);
                helper.successDialog.show();
            }
        }
    }
}
