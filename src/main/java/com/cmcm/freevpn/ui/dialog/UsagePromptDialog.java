package com.cmcm.freevpn.ui.dialog;

import android.content.Context;

/**
 * The prompt shown after the connection panel opens, once the user has connected often enough
 * (MainConnectionView.shouldPromptUsageAfterConnected): it asks for a store rating through the
 * rating dialog. The three numbers are the caller's codes for the prompt; the rating dialog needs
 * none of them.
 */
public final class UsagePromptDialog {
    private final RatingDialog dialog;

    public UsagePromptDialog(Context context, int promptType, int source, int style) {
        this.dialog = new RatingDialog(context);
    }

    public final void show() {
        dialog.show();
    }
}
