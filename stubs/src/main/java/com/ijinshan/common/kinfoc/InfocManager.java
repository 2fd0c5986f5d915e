/*
 * Stand-in for the maker's kinfoc manager, which no registry serves: init() marks the reporter ready.
 */
package com.ijinshan.common.kinfoc;

public final class InfocManager {
    private static volatile boolean initialized;

    private InfocManager() {
    }

    public static void init() {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
