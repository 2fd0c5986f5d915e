/*
 * Reports a load failure with source, position and message, or a loaded position.
 */
package com.cmcm.freevpn.advertise.api;

public interface AdLoadListener {
    void onError(byte adSource, int adPosition, String errorMsg);

    void onLoaded(byte adPosition);
}
