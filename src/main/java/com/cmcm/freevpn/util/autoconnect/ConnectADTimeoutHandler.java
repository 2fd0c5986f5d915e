/*
 * Handles a load that outlasts the Single's timeout. It reports the time since loadAd as timing
 * event 3 and, unless the host is hidden, reveals the hide button.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;

import com.cmcm.freevpn.analytics.AdTimingEvent;

import io.reactivex.functions.Consumer;

final class ConnectADTimeoutHandler implements Consumer {
    ConnectADTimeoutHandler(ConnectADBackground background, long startTime) {
        this.background = background;
        this.startTime = startTime;
    }
    
    final ConnectADBackground background;
    
    final long startTime;

    public final void accept(Object timeoutException) {
        short elapsedTime = (short)(System.currentTimeMillis() - startTime);

        new AdTimingEvent((byte) 3, elapsedTime).report();
        if (!background.hidden) background.hideTextView.setVisibility(View.VISIBLE);
    }
}
