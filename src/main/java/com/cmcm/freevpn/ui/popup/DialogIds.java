package com.cmcm.freevpn.ui.popup;

/**
 * Tags that dialogs give the dialog queue (AdStateHolder.getDialogTag).
 */
public final class DialogIds {
    /** The tag of a dialog that has no tag of its own kind. */
    public static final String DEFAULT = "default";

    private DialogIds() {
    }
}
