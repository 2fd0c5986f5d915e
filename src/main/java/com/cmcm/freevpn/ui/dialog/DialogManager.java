/*
 * Keeps at most one app dialog open through currentDialog, since each show path dismisses whatever
 * is current before creating and showing a new one. showNetworkPrompt shows a NoInternetDialog
 * only when no network is available. showWelcomeDialog shows the connection-drop prompt unless a
 * preference disables it, resetting its drop counter and storing the time. Both send a session
 * report when they show a dialog.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;

import com.cmcm.freevpn.analytics.SessionReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.util.NetworkUtil;

public final class DialogManager {
    public SafeBrowsingDialog currentDialog;

    public final void showNetworkPrompt(Context context) {
        this.dismissCurrent();

        if (NetworkUtil.isNetworkAvailable(context)) {
            this.dismissNoInternetDialog();
        } else {
            this.currentDialog = new NoInternetDialog(context);
            this.currentDialog.show();

            // Codes 2 and 1 mark the no-internet dialog being shown; NoInternetDialog itself
            // reports 2 and 5 from its buttons.
            SessionReporter e = new SessionReporter((byte) 2, (byte) 1);
            e.send();
        }
    }

    public final void showWelcomeDialog(Context context) {
        if (!PrefManager.getInstance().isConnDropPromptDisabled()) {
            this.dismissCurrent();

            this.currentDialog = new ConnectionDropDialog(context);
            this.currentDialog.show();

            // Each time the prompt is shown, the counter resets to 0 and the time is stored in
            // milliseconds since the epoch.
            PrefManager.getInstance().setConnDropCount(0L);
            PrefManager.getInstance().setConnDropPromptTime(System.currentTimeMillis());

            SessionReporter e = new SessionReporter((byte) 3, (byte) 1);
            e.send();
        }
    }

    /**
     * Clears the reference even when nothing was showing, so the next show starts from an empty
     * slot.
     */
    public final void dismissCurrent() {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
        this.currentDialog = null;
    }

    /**
     * Dismisses only a NoInternetDialog; any other dialog stays open, and the reference is not
     * cleared either way.
     */
    public final void dismissNoInternetDialog() {
        if (this.currentDialog != null && this.currentDialog instanceof NoInternetDialog) {
            this.currentDialog.dismiss();
        }
    }

}
