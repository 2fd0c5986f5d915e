/*
 * Puts an OvpnConfig received through accept into the OvpnConfigCache under the key given at
 * construction, stamped with SystemClock.elapsedRealtime so the cache can later judge its age;
 * null values are skipped. The write locks the cache's configs map, the same lock getConfig takes.
 */
package com.cmcm.freevpn.vpnservice;

import android.os.SystemClock;

import com.cmcm.freevpn.cloud.model.OvpnConfig;

import io.reactivex.functions.Consumer;

final class CacheConfigConsumer implements Consumer {
    final OvpnConfigCache cache;
    final String key;

    CacheConfigConsumer(final OvpnConfigCache cache, final String key) {
        this.cache = cache;
        this.key = key;
    }

    @Override
    public final void accept(final Object o) {
        final OvpnConfig ovpnConfig = (OvpnConfig) o;
        if (ovpnConfig != null) {
            final OvpnConfigCache cache = this.cache;
            final String key = this.key;
            final OvpnConfigCache.CachedConfig cachedConfig = cache.new CachedConfig(ovpnConfig, SystemClock.elapsedRealtime());
            synchronized (cache.configs) {
                cache.configs.put(key, cachedConfig);
            }
        }
    }
}
