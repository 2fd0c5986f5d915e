/*
 * Classifies the current process by its name as main, VPN service or leakcanary and keeps the
 * result in static fields, together with the thread that did the classifying.
 * FreeVPNApplication.onCreate must call initProcessState first. Each getter then passes that
 * thread to ThreadChecker.assertCurrentThread before returning.
 */
package com.cmcm.freevpn;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.util.ThreadChecker;

public final class ProcessInfo {
    private static final String PACKAGE_NAME;
    private static Thread mainThread = null;
    private static boolean mainProcess = false;
    private static boolean vpnServiceProcess = false;
    private static boolean leakCanaryProcess = false;
    private static String processSuffix = "";

    static {
        Context context = FreeVPNApplication.getInstance();
        String packageName = context != null ? context.getPackageName() : null;
        // Falls back to a fixed package name when the application object or its package name is
        // not available yet.
        PACKAGE_NAME = TextUtils.isEmpty(packageName) ? "free.vpn.usa.unlock.proxy.leopard" : packageName;
    }

    public static void initProcessState(String processName) {
        mainThread = Thread.currentThread();
        // A name with no colon, such as "free.vpn.usa.unlock.proxy.leopard", is the default
        // process. A name with any other suffix leaves all three flags false and the suffix empty.
        if (processName.indexOf(":") == -1) {
            mainProcess = true;
            return;
        }
        if (processName.contains(":FreeVPNService_usa")) {
            vpnServiceProcess = true;
            // The suffix is stored without its colon, as "FreeVPNService_usa", while the
            // leakcanary suffix below keeps its colon.
            processSuffix = ":FreeVPNService_usa".replace(":", "");
        } else if (processName.contains(":leakcanary")) {
            leakCanaryProcess = true;
            processSuffix = ":leakcanary";
        }
    }

    public static boolean isMainProcess() {
        // Before initProcessState has run, mainThread is still null when passed to the checker.
        ThreadChecker.assertCurrentThread(mainThread);
        return mainProcess;
    }

    public static boolean isVpnServiceProcess() {
        ThreadChecker.assertCurrentThread(mainThread);
        return vpnServiceProcess;
    }

    public static String getProcessSuffix() {
        ThreadChecker.assertCurrentThread(mainThread);
        return processSuffix;
    }
}
