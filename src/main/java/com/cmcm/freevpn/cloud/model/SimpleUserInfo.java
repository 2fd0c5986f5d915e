/*
 * A Gson model of the answer to a spend: the user id and both quotas. It has no getters, so
 * callers see its values only as the JSON from toString.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's quota after points were spent.
 */
public class SimpleUserInfo {
    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
