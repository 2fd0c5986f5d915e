/*
 * Keeps fetched OvpnConfig objects by string key, each stamped with SystemClock.elapsedRealtime.
 * CacheConfigConsumer fills the map and getConfig drains it; both lock on the configs map itself,
 * so that object must stay the lock for every access. getInstance delegates to the static holder,
 * whose create method builds a new cache.
 */
package com.cmcm.freevpn.vpnservice;

import android.os.SystemClock;

import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmsecurity.essential.util.AdStatsCallback;

import java.util.HashMap;

public final class OvpnConfigCache {
    private static AdStatsCallback<OvpnConfigCache> instance;
    HashMap<String, CachedConfig> configs;

    static {
        instance = new AdStatsCallback<OvpnConfigCache>() {
            @Override
            protected final OvpnConfigCache create() {
                return new OvpnConfigCache();
            }
        };
    }

    public OvpnConfigCache() {
        this.configs = new HashMap<String, CachedConfig>();
    }

    public static OvpnConfigCache getInstance() {
        return OvpnConfigCache.instance.get();
    }

    // Entries expire one hour after they were cached.
    static boolean isFresh(final CachedConfig cachedConfig) {
        // Elapsed realtime ignores wall-clock changes. An entry cached at 1,000,000 ms is fresh
        // until just before 4,600,000 ms.
        return SystemClock.elapsedRealtime() - cachedConfig.time < 3600000L;
    }

    // A cached entry is handed out at most once and then dropped.
    public final OvpnConfig getConfig(final String s) {
        synchronized (this.configs) {
            if (this.configs.containsKey(s)) {
                // Removed even when stale, so a lookup also clears an expired entry.
                final CachedConfig cachedConfig = this.configs.remove(s);
                if (isFresh(cachedConfig)) {
                    return cachedConfig.config;
                }
            }
            return null;
        }
    }

    /**
     * An inner, non-static class, so it is created through a cache reference, as in cache.new
     * CachedConfig.
     */
    final class CachedConfig {
        OvpnConfig config;
        long time;

        public CachedConfig(final OvpnConfig config, final long time) {
            this.config = config;
            this.time = time;
        }
    }
}
