/*
 * Stand-in for the essential SDK's config.CubeCfgDataWrapper (the ad configuration), which no registry serves:
 * reads the same local settings as RemoteConfig (the Java system property "<section>.<key>"), falling back to the
 * caller's default.
 */
package com.cmsecurity.essential.config;

public final class CubeCfgDataWrapper {

    private CubeCfgDataWrapper() {
    }

    public static String getString(String section, String key, String defaultValue) {
        return RemoteConfig.getString(section, key, defaultValue);
    }

    public static int getInt(String section, String key, int defaultValue) {
        return RemoteConfig.getInt(section, key, defaultValue);
    }

    public static boolean getBoolean(String section, String key, boolean defaultValue) {
        return RemoteConfig.getBoolean(section, key, defaultValue);
    }
}
