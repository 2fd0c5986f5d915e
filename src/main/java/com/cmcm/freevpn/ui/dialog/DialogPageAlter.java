package com.cmcm.freevpn.ui.dialog;

import com.cmcm.freevpn.ui.AdDialogPage;

/**
 * An ad page that is also an alert: it stays on screen and in the queue when the main screen drops
 * the ad pages for an error prompt.
 */
public interface DialogPageAlter extends AdDialogPage {
}
