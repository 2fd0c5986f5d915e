/*
 * Relays the shown runnable that ConnectADLoadObserver registers with the ad to the host listener
 * on ConnectADBackground, skipping it while none is set.
 */
package com.cmcm.freevpn.util.autoconnect;

final class ConnectADShownForwarder
    implements ConnectADView.AdShownListener {
    ConnectADShownForwarder(ConnectADBackground background) {
        this.background = background;
    }
    
    final ConnectADBackground background;

    public final void onAdShown() {
        if (background.callback != null) {
            background.callback.onAdShown();
        }
    }
}
