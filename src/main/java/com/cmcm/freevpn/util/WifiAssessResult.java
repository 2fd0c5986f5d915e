package com.cmcm.freevpn.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One assessment of the current network: the security scan's findings and, once a speed test ran,
 * its speeds (Mbps) and ping (ms). Passed to the result screen as a parcelable.
 */
public final class WifiAssessResult implements Parcelable {
    public enum SecurityLevel {
        LOW, MEDIUM, FULL
    }

    public final SecurityLevel securityLevel;
    public final boolean vpnConnected;
    public final boolean sniffProtected;
    public final boolean encrypted;
    public final int deviceCount;
    public final float downloadSpeed;
    public final float uploadSpeed;
    /**
     * The ping in ms, -1 when none was measured; pingMs and pingLatency hold the same value.
     */
    public final int pingMs;
    public final int pingLatency;
    public final boolean internetAccessible;
    /**
     * Anything above the low level.
     */
    public final boolean isSecure;
    /**
     * The result screen's rows that show a risk: VPN off, IP exposed, traffic unencrypted, open to
     * sniffing.
     */
    public final int riskCount;

    public WifiAssessResult(SecurityLevel securityLevel, boolean vpnConnected, boolean sniffProtected, boolean encrypted,
                            int deviceCount, float downloadSpeed, float uploadSpeed, int pingMs, boolean internetAccessible) {
        this.securityLevel = securityLevel;
        this.vpnConnected = vpnConnected;
        this.sniffProtected = sniffProtected;
        this.encrypted = encrypted;
        this.deviceCount = deviceCount;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.pingMs = pingMs;
        this.pingLatency = pingMs;
        this.internetAccessible = internetAccessible;
        this.isSecure = securityLevel != SecurityLevel.LOW;
        int risks = 0;
        if (!vpnConnected) {
            // The VPN row and the IP address row.
            risks += 2;
            if (!encrypted) {
                risks++;
            }
        }
        if (!sniffProtected) {
            risks++;
        }
        this.riskCount = risks;
    }

    /**
     * The scan's findings with a speed test's speeds and ping; internetAccessible is false when
     * the speed test failed to reach the internet.
     */
    public WifiAssessResult(WifiAssessResult scan, float downloadSpeed, float uploadSpeed, int pingMs, boolean internetAccessible) {
        this(scan.securityLevel, scan.vpnConnected, scan.sniffProtected, scan.encrypted, scan.deviceCount,
                downloadSpeed, uploadSpeed, pingMs, internetAccessible);
    }

    private WifiAssessResult(Parcel in) {
        this(SecurityLevel.values()[in.readInt()], in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
                in.readInt(), in.readFloat(), in.readFloat(), in.readInt(), in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(securityLevel.ordinal());
        dest.writeInt(vpnConnected ? 1 : 0);
        dest.writeInt(sniffProtected ? 1 : 0);
        dest.writeInt(encrypted ? 1 : 0);
        dest.writeInt(deviceCount);
        dest.writeFloat(downloadSpeed);
        dest.writeFloat(uploadSpeed);
        dest.writeInt(pingMs);
        dest.writeInt(internetAccessible ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WifiAssessResult> CREATOR = new Creator<WifiAssessResult>() {
        @Override
        public WifiAssessResult createFromParcel(Parcel in) {
            return new WifiAssessResult(in);
        }

        @Override
        public WifiAssessResult[] newArray(int size) {
            return new WifiAssessResult[size];
        }
    };
}
