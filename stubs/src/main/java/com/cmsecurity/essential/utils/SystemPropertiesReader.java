/*
 * Stand-in for the essential SDK's utils.SystemPropertiesReader, which no registry serves: reads an Android system
 * property (android.os.SystemProperties), giving the caller's default when it is unset.
 */
package com.cmsecurity.essential.utils;

import android.os.SystemProperties;

public final class SystemPropertiesReader {

    private SystemPropertiesReader() {
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
