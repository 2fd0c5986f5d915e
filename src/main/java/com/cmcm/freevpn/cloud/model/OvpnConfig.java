package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A region's OpenVPN config text with the credentials for it. requestPlanType and
 * requestRegionId are not sent by the cloud: the app notes there what it asked for.
 */
public class OvpnConfig {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("pwd")
    private String pwd;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("remote_ip")
    private String remoteIp;

    @Expose
    @SerializedName("ovpn")
    private String ovpn;

    @Expose
    @SerializedName("download_limit")
    private Double downloadLimit;

    @Expose
    @SerializedName("upload_limit")
    private Double uploadLimit;

    public transient int requestPlanType;
    public transient String requestRegionId;

    public String getId() {
        return id;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRegion() {
        return region;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getOvpn() {
        return ovpn;
    }

    public Double getDownloadLimit() {
        return downloadLimit;
    }

    public Double getUploadLimit() {
        return uploadLimit;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
