/*
 * Stand-in for the maker's cloud configuration of the essential SDK, which no registry serves. Each value is read
 * from a local setting: the Java system property named "<section>.<key>". A missing or unreadable setting gives the
 * caller's default. The hosts the app reaches are settings too, so a run points them at the server replacement on
 * this machine: -Dcm_vpn.cloud_production_api_host=http://127.0.0.1:<port> (the cloud API),
 * -Dconnecting_app_inter.white_list=<url> and -Dinter_ad.filter_list=<url> (the word lists). cloud.RemoteConfig is
 * this class; cloud.CloudConfig and config.CubeCfgDataWrapper read the same settings. Registered PromoteCallbacks
 * are kept until unregistered; local settings bring no pushed configuration, so none is told of a promotion.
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
