package com.cmcm.freevpn.speedtest.api;

import com.cmcm.freevpn.wifi.IWifiUI;

/**
 * The speed-test panel as the test drives it. The setters may be called from the test's thread.
 */
public interface SpeedTestUi {
    void setScanStatus(IWifiUI.WifiScanStatus scanStatus);

    void setNetworkStatus(int networkStatus);

    void setRealTimeSpeed(float speed);

    void setDownloadSpeed(float downloadSpeed, float max);

    void setUploadSpeed(float uploadSpeed, float max);

    void setPingLatency(float latencyInMs);

    void setTestStatusMessage(String statusMessage);

    void onDownloadStart();

    void onFirstSpeed();
}
