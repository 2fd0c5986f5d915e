package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The points one claim (check-in, ad, gift, mission, invite code) added.
 */
public class GainInfo {
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
