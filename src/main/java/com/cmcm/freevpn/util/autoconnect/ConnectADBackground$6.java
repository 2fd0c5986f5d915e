package com.cmcm.freevpn.util.autoconnect;

final class ConnectADBackground$6
    implements ConnectADView.AdShownListener {
    ConnectADBackground$6(ConnectADBackground background) {
        this.background = background;
    }
    
    final ConnectADBackground background;

    /**
     * Forwards the ad-shown event, which is dropped when no listener is set.
     */
    public final void onAdShown() {
        if (background.callback != null) {
            background.callback.onAdShown();
        }
    }
}
