/*
 * Stand-in for the maker's cloud configuration of the essential SDK, which no registry serves. Each value is read
 * from a local setting: the Java system property named "<section>.<key>" (for example
 * -Dcm_vpn.cloud_production_api_host=http://127.0.0.1:8080 points the API host at the server replacement). A missing
 * or unreadable setting gives the caller's default. cloud.RemoteConfig, cloud.CloudConfig and
 * config.CubeCfgDataWrapper read the same settings.
 */
package com.cmsecurity.essential.config;

import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteConfig {

    /** Told when the configuration promotes something to show (a promotion). */
    public interface PromoteCallback {
        void onPromote();
    }

    private static final CopyOnWriteArrayList<PromoteCallback> promoteCallbacks = new CopyOnWriteArrayList<>();

    private RemoteConfig() {
    }

    public static String getString(String section, String key, String defaultValue) {
        String value = System.getProperty(section + "." + key);
        return value != null ? value : defaultValue;
    }

    public static int getInt(String section, String key, int defaultValue) {
        String value = System.getProperty(section + "." + key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String section, String key, boolean defaultValue) {
        String value = System.getProperty(section + "." + key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public static void register(PromoteCallback callback) {
        promoteCallbacks.addIfAbsent(callback);
    }

    public static void unregister(PromoteCallback callback) {
        promoteCallbacks.remove(callback);
    }
}
