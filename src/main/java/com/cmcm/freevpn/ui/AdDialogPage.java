package com.cmcm.freevpn.ui;

/**
 * A dialog page that shows an ad. When an error prompt comes up, the main screen closes the ad
 * page on screen and drops the waiting ones, but keeps alert pages (DialogPageAlter).
 */
public interface AdDialogPage extends DialogPage {
}
