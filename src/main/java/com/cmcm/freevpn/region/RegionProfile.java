/*
 * Holds one region's server data plus its daily free-connection limits, and decides whether the
 * region can be used today by checking its quota against RegionQuotaTracker.
 */
package com.cmcm.freevpn.region;

import com.google.gson.Gson;

// 地区配置单
public class RegionProfile {
    public String id;
    public String name;
    public String phoneCountryCode;
    public String isoCode;
    public int quality;
    private int quota;
    public int freeCountNew = 999;    // 新用户每天可免费连接次数
    public int freeCountLoyal = 999;  // 忠实用户每天可免费连接次数

    public RegionProfile(String id, String name, String phoneCountryCode, String isoCode, int quality, int quota, int cntNew, int cntLoyal) {
        this.id = id;
        this.name = name;
        this.phoneCountryCode = phoneCountryCode;
        this.isoCode = isoCode;
        this.quality = quality;
        this.quota = quota;
        this.freeCountNew = cntNew;
        this.freeCountLoyal = cntLoyal;
    }

    public static String toJson(RegionProfile profile) {
        return new Gson().toJson(profile);
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    public final int getBlockedQuota() {
        // Reports the quota only once it actually blocks the region; an available region reports
        // 0.
        return this.isAvailable() ? 0 : this.quota;
    }

    // 无配额限制，或今天还有免费次数
    public final boolean isAvailable() {
        return quota == 0 || RegionQuotaTracker.hasFreeQuota(this);
    }

    public final boolean isOptimal() {
        // Optimal status comes only from the id prefix, the same prefix getOptimalRegion searches
        // for.
        return id.startsWith("optimal:");
    }

    public final int getAvailability() {
        // Uses the same 1/2 order that sortWeight gives non-optimal regions.
        return isAvailable() ? 1 : 2;
    }
}
