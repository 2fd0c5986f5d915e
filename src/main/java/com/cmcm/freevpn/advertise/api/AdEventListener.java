/*
 * Reports per ad position either a ready controller or an error.
 */
package com.cmcm.freevpn.advertise.api;

public interface AdEventListener {
    void onAdReady(byte adPositon, AdController adController);

    void onErrorDetail(byte adPosition, int errorCode, String errorMesage);
}
