/*
 * Counts connections per region family per day and decides whether a region still has free
 * connections today. The counts live in a tracker object stored by PrefManager; recordConnection
 * and hasFreeQuota each fetch it, change it and save it back. hasFreeQuota empties the counts when
 * the last connection was not today. Whether the user gets the new-user or the loyal limit is
 * settled from remote config and two stored values.
 */
package com.cmcm.freevpn.region;

import android.text.format.DateUtils;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.DateUtil;
import com.cmsecurity.essential.config.RemoteConfig;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 服务器连接次数记录
public class RegionQuotaTracker {

    @Expose
    @SerializedName("last_connect_time")
    public Long lastConnectTime = 0L;

    @Expose
    @SerializedName("server_stats")
    public Map<String, Integer> serverStats = new HashMap<String, Integer>();

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Raises the global connect_count that the loyal-user test reads, stamps the time that keeps
     * today's counts from being cleared, and adds one under the base id.
     */
    public static void recordConnection(String regionId) {
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.putInt("connect_count", prefManager.getInt("connect_count", 0) + 1);

        RegionQuotaTracker tracker = PrefManager.getInstance().getQuotaTracker();

        tracker.lastConnectTime = System.currentTimeMillis();

        String baseRegionId = toBaseRegionId(regionId);
        if (tracker.serverStats.containsKey(baseRegionId)) {
            tracker.serverStats.put(baseRegionId, tracker.serverStats.get(baseRegionId) + 1);
        } else {
            tracker.serverStats.put(baseRegionId, 1);
        }

        PrefManager.getInstance().saveQuotaTracker(tracker);

    }

    /**
     * Cached for the life of the process: once either flag becomes true, the remote values and
     * stored counters are not read again.
     */
    private static boolean newUserDaysPassed = false;
    private static boolean newUserConnectsPassed = false;

    // 检测是否有免费配额
    public static boolean hasFreeQuota(RegionProfile region) {
        boolean hasQuota = false;

        RegionQuotaTracker tracker = PrefManager.getInstance().getQuotaTracker();

        boolean isToday = DateUtils.isToday(tracker.lastConnectTime);
        if (!isToday) { // 是否是当天
            if (!tracker.serverStats.isEmpty()) {
                tracker.serverStats.clear();
                PrefManager.getInstance().saveQuotaTracker(tracker);
            }
        }

        String baseRegionId = toBaseRegionId(region.id);

        int todayCount = 0; // 今天使用的次数
        if (tracker.serverStats.get(baseRegionId) != null) {
            todayCount = tracker.serverStats.get(baseRegionId);
        }

        // 使用天数或连接次数任一达到配置值，即为忠实用户
        boolean newUser = true;

        if (newUserDaysPassed) {
            newUser = false;
        } else {
            // With the default of 0, any non-negative day gap passes, so without that config every
            // user is treated as loyal at once.
            int cfgDaysPass = RemoteConfig.getInt("cm_vpn", "new_user_day_count", 0);
            if (DateUtil.daysBetween(new Date(PrefManager.getInstance().getLong("app_first_launch_time", 0L)), new Date(System.currentTimeMillis())) >= cfgDaysPass) {
                newUserDaysPassed = true;
                newUser = false;
            }
        }

        if (newUser) {
            if (newUserConnectsPassed) {
                newUser = false;
            } else {
                int cfgConnectCount = RemoteConfig.getInt("cm_vpn", "new_user_connect_count", 1000);
                if (PrefManager.getInstance().getInt("connect_count", 0) >= cfgConnectCount) {
                    newUserConnectsPassed = true;
                    newUser = false;
                }
            }
        }

        if (newUser) {
            // The limit is exclusive: with freeCountLoyal 3 and three connections today, the
            // region is out of quota.
            if (todayCount < region.freeCountNew) {
                return true;
            }
        } else {
            if (todayCount < region.freeCountLoyal) {
                return true;
            }
        }

        return hasQuota;
    }

    /**
     * Cuts at the last '-', so 'us-east-1' becomes 'us-east' and shares a count with 'us-east-2';
     * an id without '-' is kept whole.
     */
    private static String toBaseRegionId(String regionId) {
        String baseId;

        int index = regionId.lastIndexOf("-");
        if (index != -1) {
            baseId = regionId.substring(0, index);
        } else {
            baseId = regionId;
        }

        return baseId;
    }
}
