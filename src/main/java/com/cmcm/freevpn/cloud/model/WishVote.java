/*
 * Gson model holding two reward amounts, one for users who have not registered (trial_quota) and
 * one for registered users (gained_quota), with plain accessors. toString renders the object as
 * JSON.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WishVote {
    /**
     *顾客 未注册用户 获得的奖励
     */
    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    /**
     *注册用户 获得的奖励
     */
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public void setTrialQuota(Integer trialQuota) {
        this.trialQuota = trialQuota;
    }

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public void setGainedQuota(Integer gainedQuota) {
        this.gainedQuota = gainedQuota;
    }

    /**
     * Serializes with a default Gson instance, so a null field is left out of the output.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
