/*
 * Holds the context and the two invite dialogs that GainSuccessCallback and GainErrorCallback
 * share, so each can tell whether its dialog is already showing.
 */
package com.cmcm.freevpn.util;

import android.content.Context;

import com.cmcm.freevpn.ui.dialog.InviteErrorDialog;
import com.cmcm.freevpn.ui.dialog.InviteResultDialog;

public final class GainDialogHelper {
    Context context;
    InviteResultDialog successDialog;
    InviteErrorDialog errorDialog;

    public GainDialogHelper(Context context) {
        this.context = context;
    }

}
