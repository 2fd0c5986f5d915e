/*
 * Handles a failed load that ConnectADLoadObserver does not send to the timeout handler. It
 * reports the time since loadAd as timing event 4 and, unless the host is hidden, reveals the hide
 * button.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;

import com.cmcm.freevpn.analytics.AdTimingEvent;

import io.reactivex.functions.Consumer;

final class ConnectADErrorHandler implements Consumer {
    ConnectADErrorHandler(ConnectADBackground background, long startTime) {
        this.background = background;
        this.startTime = startTime;
    }
    
    final ConnectADBackground background;
    
    final long startTime;

    public final void accept(Object err) {
        short elapsedTime = (short)(System.currentTimeMillis() - startTime);

        new AdTimingEvent((byte) 4, elapsedTime).report();
        if (!background.hidden) background.hideTextView.setVisibility(View.VISIBLE);
    }
}
