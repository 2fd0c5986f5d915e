/*
 * Keeps the process-wide list of VPN regions in memory, built from a server region list or from
 * the copy saved in preferences, and indexes it both as an ordered list and by id. updateRegions
 * is the one place that rebuilds both structures and sets the loaded flag; loadFromCache and
 * clearRegions both go through it. getRegionById and getOptimalRegion load the cached copy first
 * when the list is empty, so callers need not load it themselves. The current region lives as JSON
 * in preferences, and getCurrentRegion swaps it for the live profile with the same id when one
 * exists.
 */
package com.cmcm.freevpn.region;

import android.text.TextUtils;

import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmsecurity.essential.util.AdStatsCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class RegionManager {

    // 延迟创建的单例
    private static final AdStatsCallback<RegionManager> instanceHolder
            = new AdStatsCallback<RegionManager>() {
        @Override
        protected RegionManager create() {
            return new RegionManager();
        }
    };

    public static RegionManager getInstance() {
        return instanceHolder.get();
    }

    public ArrayList<RegionProfile> regions = new ArrayList<RegionProfile>(); // 区域列表
    private HashMap<String, RegionProfile> regionsById = new HashMap<String, RegionProfile>(); // 按ID索引地区
    /**
     * Set by updateRegions even when nothing was read, so it means a load was attempted, not that
     * any regions exist.
     */
    private volatile boolean loaded = false;
    private String recommendedRegionId = "";

    private RegionManager() {
    }

    public final boolean hasRegions() {
        return regions != null && regions.size() > 0;

    }

    public final synchronized boolean isLoaded() {
        return loaded;
    }

    public final synchronized void markLoaded() {
        loaded = true;
    }

    /**
     * Never saves back; an empty string, a null parse result or any exception all end in an empty
     * list that is still marked loaded.
     */
    public final synchronized void loadFromCache() {
        OvpnRegionList list = null;
        try {
            String regionsJson = PrefManager.getInstance().getString("free_vpn_region_list_v3", "");
            if (!TextUtils.isEmpty(regionsJson)) {
                list =new Gson().fromJson(regionsJson, OvpnRegionList.class);
            }

            if (list != null) {
                updateRegions(list, false);
            } else {
                updateRegions(null, false);
            }
        } catch (Exception e) {
            updateRegions(null, false);
        }
    }

    /**
     * Orders the list as the region screen shows it: optimal regions first, then available ones,
     * then the rest. The sort is stable, so each group keeps the server's order.
     */
    public final synchronized void sortRegions() {
        Collections.sort(regions, new Comparator<RegionProfile>() {
            @Override
            public int compare(RegionProfile l, RegionProfile r) {
                // Weights run from 0 to 2, so the difference cannot overflow; optimal (0) against
                // unavailable (2) gives -2, which puts the optimal one first.
                return sortWeight(l) - sortWeight(r);
            }
        });
    }

    private static int sortWeight(RegionProfile region) {
        return region.isOptimal() ? 0 : (region.isAvailable() ? 1 : 2);
    }

    public final synchronized void clearRegions() {
        updateRegions(null, false);
    }

    /**
     * Replaces rather than merges. Null or empty ids are dropped; a duplicate id stays twice in
     * the list while the map keeps the first profile with that id.
     */
    public final synchronized void updateRegions(OvpnRegionList results, boolean saveResults) {
        regions.clear();
        regionsById.clear();

        if (results != null) {
            if (results.getRegion() != null) {
                for (OvpnRegionList.Region r : results.getRegion()) {
                    if (TextUtils.isEmpty(r.getId())) {
                        continue;
                    }

                    RegionProfile profile = new RegionProfile(
                            r.getId(),
                            r.getName(),
                            r.getPhoneCountryCode(),
                            r.getIsoCode(),
                            r.getQuality(),
                            r.getQuota(),
                            r.getFreeCountNew(),
                            r.getFreeCountLoyal()
                    );
                    regions.add(profile);
                    if (!regionsById.containsKey(profile.id)) {
                        regionsById.put(profile.id, profile);
                    }
                }

                // Counts raw server entries, so an empty server list never overwrites the saved
                // cache.
                if (saveResults && results.getRegion().size() > 0) {
                    PrefManager.getInstance().saveRegionList(results);
                }
            }

            recommendedRegionId = results.getRecRegion();
        }

        loaded = true;
    }

    /**
     * Takes the server's pick first, else the highest quality, keeping the earliest on ties
     * because the test is strict: qualities 3, 5, 5 give the first 5. An empty list gives null,
     * and a quality of -1 or lower is never picked.
     */
    public final synchronized RegionProfile getRecommendedRegion() {
        RegionProfile recRegion = null;

        // 优先查找服务器推荐的地区
        if (!TextUtils.isEmpty(recommendedRegionId) && regions != null) {
            for (RegionProfile r : regions) {
                if (r.id.equals(recommendedRegionId)) {
                    recRegion = r;
                    break;
                }
            }
        }

        // 若无服务器推荐地区，则查找质量最高的地区
        if (recRegion == null) {
            int maxQuality = -1;
            if (regions != null) {
                for (RegionProfile r : regions) {
                    if (r.quality > maxQuality) {
                        recRegion = r;
                        maxQuality = r.quality;
                    }
                }
            }
        }

        return recRegion;
    }

    public final synchronized RegionProfile getOptimalRegion() {
        if (regions == null || regions.size() == 0) {
            loadFromCache();
        }

        if (regions == null || regions.size() == 0) {
            return null;
        }

        // Iterates in HashMap order, so with several 'optimal:' ids which one is returned is not
        // fixed.
        for (String id : regionsById.keySet()) {
            if (!TextUtils.isEmpty(id) && id.startsWith("optimal:")) {
                return regionsById.get(id);
            }
        }

        return null;
    }

    public final synchronized void setCurrentRegion(RegionProfile region) {
        if (region != null) {
            String regionJson = RegionProfile.toJson(region);
            PrefManager.getInstance().putString("REGION_PROFILE_CURRENT", regionJson);
            // Passes 0 as the blocked quota while the region is still available today, otherwise
            // its quota.
            VpnServiceManager.getInstance().setServerAddress(region.id, region.getBlockedQuota());
        }
    }

    public final synchronized RegionProfile getCurrentRegion() {
        RegionProfile ret = null;
        String jsonregion = PrefManager.getInstance().getCurrentRegionJson();
        try {
            ret = new Gson().fromJson(jsonregion, RegionProfile.class);
            if (ret != null) {
                // Prefers the live profile so that quality and quota follow the latest list; if
                // the id is no longer listed, the stored copy is returned. This lookup may load
                // the cache.
                RegionProfile profile = RegionManager.getInstance().getRegionById(ret.id);
                if (profile != null) {
                    ret = profile;
                }
            }
        } catch (Exception e) {
            ret = null;
        }

        return ret;
    }

    public final synchronized String getCurrentRegionId() {
        String ret = null;
        String jsonregion = PrefManager.getInstance().getCurrentRegionJson();
        try {
            ret = new Gson().fromJson(jsonregion, RegionProfile.class).id;
        } catch (Exception e) {
        }

        return ret;
    }

    public final synchronized RegionProfile getRegionById(String id) {
        if (regions == null || regions.size() == 0) {
            loadFromCache();
        }

        // Empty and null ids never enter the map, so they return null.
        if (regionsById.containsKey(id)) {
            return regionsById.get(id);
        }

        return null;
    }
}
