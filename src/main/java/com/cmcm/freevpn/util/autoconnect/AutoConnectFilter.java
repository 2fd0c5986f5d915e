package com.cmcm.freevpn.util.autoconnect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cmsecurity.essential.config.RemoteConfig;


/**
 * Which installed apps the auto-connect list offers: apps the user installed always; preinstalled
 * ones only when they use the network and their package starts with one of the listed prefixes
 * (RemoteConfig cm_vpn/auto_conn_system_app_prefix_list).
 */
public final class AutoConnectFilter {
    private final String[] prefixes;

    public AutoConnectFilter() {
        prefixes = RemoteConfig.getString("cm_vpn", "auto_conn_system_app_prefix_list",
                "com.android.chrome,com.android.browser,com.android.email,com.google.android.,"
                        + "com.sec.android.app.sbrowser,com.facebook.,com.twitter.").split(",");
    }

    /**
     * Preinstalled (system) apps need filtering; an updated system app counts as preinstalled too.
     */
    public static boolean needsFiltering(PackageInfo info) {
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * The package asks for INTERNET; needs a PackageInfo read with GET_PERMISSIONS.
     */
    public static boolean hasInternetPermission(PackageInfo info) {
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                if ("android.permission.INTERNET".equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesPrefix(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (String prefix : prefixes) {
            prefix = prefix.trim();
            if (!prefix.isEmpty() && packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
