package com.cmcm.freevpn.util.autoconnect;

/**
 * The overlay that shows while an app is being auto-connected, with an ad; its owner hears from it
 * through ConnectADHostListener.
 */
public interface ConnectADHost {
    void setConnectAdBackgroundCallback(ConnectADHostListener listener);

    /**
     * When the ad was shown (wall-clock millis), -1 while it is not.
     */
    long getAdDisplayTime();

    interface ConnectADHostListener {
        void onAdShown();

        void onHideButtonClicked();

        void onBackKeyPressed();
    }
}
