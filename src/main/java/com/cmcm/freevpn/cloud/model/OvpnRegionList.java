/*
 * A Gson model of the region-list answer: the recommended region as a string, and the list of
 * regions. Each region has an id, a display name, two codes, a quality figure and its connection
 * pricing.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The regions the cloud offers and the one it recommends.
 */
public class OvpnRegionList {
    @Expose
    @SerializedName("rec_region")
    private String recRegion;

    /**
     * Despite its singular name, this holds the whole list; it is null when the key is absent.
     */
    @Expose
    @SerializedName("region")
    private List<Region> region;

    public String getRecRegion() {
        return recRegion;
    }

    public List<Region> getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * One offered region. Its int fields are primitives, so a missing key reads as 0, and for
     * quota that makes the region free.
     */
    public static class Region {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("phone_country_code")
        private String phoneCountryCode;

        @Expose
        @SerializedName("iso_code")
        private String isoCode;

        @Expose
        @SerializedName("quality")
        private int quality;

        /**
         * Points one connection costs once the day's free connections are used; 0 is free.
         */
        @Expose
        @SerializedName("quota")
        private int quota;

        /**
         * Like quota, either free count reads 0 when its key is missing from the answer.
         */
        @Expose
        @SerializedName("free_count_new")
        private int freeCountNew;

        @Expose
        @SerializedName("free_count_loyal")
        private int freeCountLoyal;

        /**
         * The String getters return null for absent keys, unlike the int getters, which return 0.
         */
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoneCountryCode() {
            return phoneCountryCode;
        }

        public String getIsoCode() {
            return isoCode;
        }

        public int getQuality() {
            return quality;
        }

        public int getQuota() {
            return quota;
        }

        public int getFreeCountNew() {
            return freeCountNew;
        }

        public int getFreeCountLoyal() {
            return freeCountLoyal;
        }
    }
}
