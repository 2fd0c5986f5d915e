package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.advertise.api.AdDisplayListener;

final class InterAdDisplayListener implements AdDisplayListener {
    private final InterAdActivity activity;

    InterAdDisplayListener(InterAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisplayed() {
    }
}
