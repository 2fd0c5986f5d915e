/*
 * A Gson model of the missions answer, read through getters after deserialization. The nested
 * Mission pairs a mission id with the points it gives.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's quota, what was gained today, and the points each mission gives.
 */
public class MissionList {
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    /**
     * The two time values are Floats, while the quotas are Integers. Any of these boxed fields is
     * null when its key is absent, so unboxing one without a check throws a NullPointerException.
     */
    @Expose
    @SerializedName("gained_time")
    private Float gainedTime;

    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    @Expose
    @SerializedName("trial_time")
    private Float trialTime;

    @Expose
    @SerializedName("today_gained_quota")
    private Integer todayGainedQuota;

    /**
     * This is null, not an empty list, when the key is absent, so callers that iterate it must
     * check first.
     */
    @Expose
    @SerializedName("missions")
    private List<Mission> missions;

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public Float getGainedTime() {
        return gainedTime;
    }

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public Float getTrialTime() {
        return trialTime;
    }

    public Integer getTodayGainedQuota() {
        return todayGainedQuota;
    }

    public List<Mission> getMissions() {
        return missions;
    }

    @Override
    public String toString() {
        // Rebuilds JSON from the fields with a default Gson, which leaves out null fields.
        return new Gson().toJson(this);
    }

    /**
     * One mission: 1 is the daily check-in, 2 an invited friend, any other a claim after an ad.
     */
    public static class Mission {
        @Expose
        @SerializedName("mid")
        private Integer mid;

        @Expose
        @SerializedName("quota")
        private Integer quota;

        /**
         * Both getters return boxed values, which are null when the mission entry lacks the key.
         */
        public Integer getMid() {
            return mid;
        }

        public Integer getQuota() {
            return quota;
        }
    }
}
