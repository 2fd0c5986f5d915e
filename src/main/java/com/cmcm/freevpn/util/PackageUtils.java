/*
 * Wraps PackageManager lookups made through the application instance, and converts comma-separated
 * strings to and from sets and lists. Each lookup catches its failures and returns a fallback
 * value (null, false, 0 or an empty result) instead of throwing.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PackageUtils {
    /**
     * 方法描述：getAppIcon方法, 获取任意app的icon
     *
     */
    public static Drawable getAppIcon(String packagename) {
        // Stays null when the package is not installed; the exception is printed and not rethrown.
        Drawable dr = null;
        Context context = FreeVPNApplication.getInstance().getApplicationContext();
        try {
            dr = context.getPackageManager().getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return dr;
    }

    /**
     * 判断app从没有升级过
     */
    public static boolean isNeverUpdated() {
        boolean result = false;
        try {
            // A null info or any other failure is caught and leaves the result false.
            PackageInfo info = PackageInfoCache.getInstance().getPackageInfo2(FreeVPNApplication.getInstance().getPackageName());
            // Equal first-install and last-update times mean the installed version has never been
            // replaced by an update.
            if (info.firstInstallTime == info.lastUpdateTime) {
                result = true;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /** 获取第一次安装时间 */
    public static long getFirstInstallTime() {
        long result = 0;
        try {
            // Returns 0 when the lookup fails.
            PackageInfo info = PackageInfoCache.getInstance().getPackageInfo2(FreeVPNApplication.getInstance().getPackageName());
            result = info.firstInstallTime;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 方法描述：getLaunchIntent方法, 判断包名是否安装，若安装，然后获取包名的启动activity intent
     * return Intent;
     */
    public static Intent getLaunchIntent(String targetPkg) {
        final PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
        if (null != pm) {
            try {
                // This lookup only confirms the package is installed, and NameNotFoundException
                // yields null. An installed app with no launcher activity also yields null, from
                // getLaunchIntentForPackage.
                PackageInfo info = pm.getPackageInfo(targetPkg,
                        PackageManager.GET_ACTIVITIES);
                if (null != info) {
                    return pm.getLaunchIntentForPackage(targetPkg);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }

    public static String getAppLabel(String pkgname) {
        PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgname, 0);
            if (null != ai) {
                // getApplicationLabel returns a CharSequence. The cast sits inside the try, so any
                // failure, including a missing package, ends in an empty label.
                return (String) pm.getApplicationLabel(ai);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static ArrayList<String> getLaunchablePackages() {
        ArrayList<String> result = new ArrayList<String>();
        try {
            PackageManager pManager = FreeVPNApplication.getInstance().getPackageManager();
            // Flag 0 asks for all installed packages visible to the app, and a package is kept
            // only if it has a launch intent. A failure part-way returns the names gathered so
            // far.
            List<PackageInfo> packages = pManager.getInstalledPackages(0);
            for( int i=0; i<packages.size(); i++ ) {
                PackageInfo packageInfo = packages.get(i);
                if(pManager.getLaunchIntentForPackage(packageInfo.packageName)!=null) {
                    result.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Null input makes split throw, which yields an empty set. Duplicates collapse, so "a,b,a"
     * gives {a, b}.
     */
    public static HashSet<String> splitToSet(String raw) {
        HashSet<String> result;
        try {
            List<String> list = Arrays.asList(raw.split(","));
            result = new HashSet<String>(list);
        } catch (Exception e) {
            result = new HashSet();
        }
        return result;
    }

    /**
     * Joins the elements in the set's iteration order. The builder is presized to one comma per
     * element plus the name lengths: {"a", "bc"} gives 2 + 3 = 5, builds ",a,bc", and dropping the
     * leading comma gives "a,bc". An empty or null set throws inside the try, so the initial empty
     * result is returned.
     */
    public static String joinWithComma(Set<String> set) {
        String result = "";
        try {
            // format of list that will be returned : string1,string2,string3...stringN
            int betweenBytes = ",".length();
            int listBytes = set.size() * betweenBytes;
            for (String packageName : set) {
                listBytes += packageName.length();
            }
            StringBuilder sb = new StringBuilder(listBytes);
            for (String packageName : set) {
                sb.append(",").append(packageName);
            }
            result = sb.substring(",".length());
            // Strips one more comma when the first element itself starts with a comma.
            if (result.startsWith(",")) {
                result = result.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike splitToSet, this keeps order and duplicates. Java's split drops trailing empty
     * pieces, so "a,b," gives [a, b]; null input gives an empty list.
     */
    public static ArrayList<String> splitToList(String raw) {
        ArrayList<String> result;
        try {
            result = new ArrayList<String>(Arrays.asList(raw.split(",")));
        } catch (Exception e) {
            result = new ArrayList<String>();
        }

        return result;
    }
}
