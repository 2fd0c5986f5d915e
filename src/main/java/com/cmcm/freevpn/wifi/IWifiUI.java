/*
 * Declares a marker interface holding two enums of result kinds and scan or speed-test states, and
 * two empty sub-interfaces that extend it.
 */
package com.cmcm.freevpn.wifi;

public interface IWifiUI {

    enum ResultType {
        SCAN, SPEED, SCAN_SPEED,
        SCAN_SPEEDFAILED
    }

    enum WifiScanStatus {
        DEFAULT, SCANNING, SCANFINISHED, SCANFAILED, CONNECTING,
        DOWNLOADSPEEDTESTING, SPEEDTESTINGMIDDLE, UPLOADSPEEDTESTING, SPEEDTESTFINISED, SPEEDTESTFAILED, DISABLE
    }

    interface PrimaryWifiUI extends IWifiUI {
    }

    interface SecondaryWifiUI extends IWifiUI {

    }
}
