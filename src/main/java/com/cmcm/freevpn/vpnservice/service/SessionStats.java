package com.cmcm.freevpn.vpnservice.service;

import android.graphics.Bitmap;

/**
 * One connected session, from CONNECTED to its end: traffic, speeds (the high-speed sums and their
 * sample counts give the averages), network and why it stopped. ConnectionRecord.markConnected
 * starts it; ConnectionInfoManager fills it in and reports it once (reported).
 */
public final class SessionStats {
    public String sessionId;
    public String uuid;
    public String regionId;
    public String profileName;
    public String sourceApp;
    public String wifiSsid;
    public int connectType;
    public int discountQuota;
    public int networkType;
    public int stopReason;
    public long startTime;
    public long endTime;
    public long duration;
    public long downloadBytes;
    public long uploadBytes;
    public float maxSpeedIn;
    public float maxSpeedOut;
    public long highSpeedIn;
    public long highSpeedInSamples;
    public long highSpeedOut;
    public long highSpeedOutSamples;
    /**
     * The flag of the server's country, shown in the connection notification.
     */
    public Bitmap tag;
    public boolean reported;
}
