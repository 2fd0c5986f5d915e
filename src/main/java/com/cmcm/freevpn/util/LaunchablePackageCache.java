package com.cmcm.freevpn.util;

import java.util.ArrayList;

/**
 * The launchable packages listed while the main page is up; the page fills and clears it.
 */
public final class LaunchablePackageCache {
    private static final LaunchablePackageCache instance = new LaunchablePackageCache();

    public ArrayList<String> packages = new ArrayList<>();

    public static LaunchablePackageCache getInstance() {
        return instance;
    }
}
