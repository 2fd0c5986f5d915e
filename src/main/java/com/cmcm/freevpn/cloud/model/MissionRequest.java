package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a claim: the device's day (yyyy-MM-dd) and, for an ad claim, how many times the reward
 * counts.
 */
public class MissionRequest {
    @Expose
    @SerializedName("request_date")
    private String requestDate;

    @Expose
    @SerializedName("multiple")
    private Integer multiple;

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }
}
