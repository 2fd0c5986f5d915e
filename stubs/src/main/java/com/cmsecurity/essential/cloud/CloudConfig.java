/*
 * Stand-in for the essential SDK's cloud.CloudConfig, which no registry serves: reads the same local settings as
 * config.RemoteConfig (the Java system property "<section>.<key>"), falling back to the caller's default.
 */
package com.cmsecurity.essential.cloud;

import com.cmsecurity.essential.config.RemoteConfig;

public final class CloudConfig {

    private CloudConfig() {
    }

    public static int getInt(String section, String key, int defaultValue) {
        return RemoteConfig.getInt(section, key, defaultValue);
    }
}
