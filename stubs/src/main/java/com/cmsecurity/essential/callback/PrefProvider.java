/*
 * Stand-in for the essential SDK's host preference callback, which no registry serves: the host's preference
 * storage, in which EssentialCallbacks keeps its own state (the day of the last start).
 */
package com.cmsecurity.essential.callback;

public interface PrefProvider {
    void putString(String key, String value);

    String getString(String key, String defaultValue);

    void putInt(String key, int value);

    int getInt(String key);

    boolean getBoolean(String key, boolean defaultValue);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);
}
