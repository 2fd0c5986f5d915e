package com.cmcm.freevpn.util.autoconnect;

/**
 * A view that shows the auto-connect ad and tells its listener what the person does with it.
 */
public interface ConnectADHost {

    interface ConnectADHostListener {
        void onAdShown();

        void onHideButtonClicked();

        void onBackKeyPressed();
    }
}
