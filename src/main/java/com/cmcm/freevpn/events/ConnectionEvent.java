package com.cmcm.freevpn.events;

/**
 * A connection reached state 7 (connected) or 8 (disconnected). The service sends it to the app as
 * JSON (EventSerializer); the traffic figures are filled for a disconnect the user asked for
 * (manual).
 */
public class ConnectionEvent {
    public int state;
    public boolean manual;
    public String virtualIp;
    public String regionId;
    public int connectionTime;
    public int duration;
    public long download;
    public long upload;
    public float maxDownloadSpeed;
    public float maxUploadSpeed;
    public float avgDownloadSpeed;
    public float avgUploadSpeed;
    public long totalDownloadBytes;
    public long totalUploadBytes;
    public long downloadSamples;
    public long uploadSamples;
}
