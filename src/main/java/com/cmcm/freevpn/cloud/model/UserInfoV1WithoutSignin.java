/*
 * Gson data model for user quota information that carries no sign-in data, filled from JSON whose
 * keys are bound by @SerializedName. The trial and gained parts of the quota and of the time are
 * kept in separate fields. getTotalQuota and getTotalTime add the two parts together, and
 * setTotalQuota works backwards to the gained part. toString serializes the whole object back to
 * JSON with a default Gson instance.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoV1WithoutSignin {
    @Expose
    @SerializedName("uid")
    private String uid;
    /**
     * 注册时间
     */
    @Expose
    @SerializedName("register_time")
    private String registerTime;
    /**
     * 共享用户
     */
    @Expose
    @SerializedName("invited_user")
    private Integer invitedUser;
    /**
     * 共享用户获得
     */
    @Expose
    @SerializedName("invited_user_gained")
    private Integer invitedUserGained;
    /**
     * 共享码
     */
    @Expose
    @SerializedName("invite_code")
    private String inviteCode;
    /**
     * GainedQuota
     */
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    @Expose
    @SerializedName("gained_time")
    private Float gainedTime;
    /**
     * TrialQuota
     */
    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    @Expose
    @SerializedName("trial_time")
    private Float trialTime;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Sum of the trial and gained quota. Both Integer fields are unboxed, so both must be set, for
     * example by Gson from a response that has both keys, or the call throws NullPointerException.
     */
    public Integer getTotalQuota() {
        return trialQuota + gainedQuota;
    }

    /**
     * Stores a total by keeping trialQuota and deriving gainedQuota from it. For example, total 10
     * with trialQuota 3 sets gainedQuota to 7, and getTotalQuota then returns 10 again. trialQuota
     * must already be non-null.
     */
    public void setTotalQuota(Integer totalQuota) {
        gainedQuota = totalQuota - trialQuota;
    }

    /**
     * Float sum of the gained and trial time. Like getTotalQuota, it unboxes both fields and needs
     * both to be non-null.
     */
    public Float getTotalTime() {
        return gainedTime + trialTime;
    }

    public Float getGainedTime() {
        return gainedTime;
    }

    public void setGainedTime(Float gainedTime) {
        this.gainedTime = gainedTime;
    }

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public void setGainedQuota(Integer gainedQuota) {
        this.gainedQuota = gainedQuota;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Integer getInvitedUser() {
        return invitedUser;
    }

    public void setInvitedUser(Integer invitedUser) {
        this.invitedUser = invitedUser;
    }

    public Integer getInvitedUserGained() {
        return invitedUserGained;
    }

    public void setInvitedUserGained(Integer invitedUserGained) {
        this.invitedUserGained = invitedUserGained;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public void setTrialQuota(Integer trialQuota) {
        this.trialQuota = trialQuota;
    }

    public Float getTrialTime() {
        return trialTime;
    }

    public void setTrialTime(Float trialTime) {
        this.trialTime = trialTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
