/*
 * One-method callback; setListener stores it on the ad item for later use.
 */
package com.cmcm.freevpn.advertise.api;

public interface AdDisplayListener {
    void onDisplayed();
}
