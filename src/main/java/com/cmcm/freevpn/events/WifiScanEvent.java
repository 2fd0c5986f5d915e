package com.cmcm.freevpn.events;

/**
 * Asks the Wi-Fi test page to start a scan ("event_start_wifi_scan"); source says which entry asked.
 */
public class WifiScanEvent extends EventMessage {
    public int source;

    public WifiScanEvent(String name) {
        super(name);
    }
}
