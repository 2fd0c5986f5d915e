/*
 * Callback pair: a no-argument close event and an integer progress value.
 */
package com.cmcm.freevpn.advertise.api;

public interface AdShowListener {

    void onClose();
    void onProgress(int progress);

}
