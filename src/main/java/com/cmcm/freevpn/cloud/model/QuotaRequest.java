package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a spend: the points to take from the user.
 */
public class QuotaRequest {
    @Expose
    @SerializedName("quota")
    private Integer quota;

    public void setQuota(Integer quota) {
        this.quota = quota;
    }
}
