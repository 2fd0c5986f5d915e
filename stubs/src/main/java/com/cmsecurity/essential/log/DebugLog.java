/*
 * Stand-in for the essential SDK's debug log switch, which no registry serves. The switches are off unless the
 * system property "essential.debug_log" (enabled) or "essential.debug_log.verbose" (enabled and verbose) is true;
 * log() writes the calling method to android.util.Log under the tag "DebugLog".
 */
package com.cmsecurity.essential.log;

import android.util.Log;

public final class DebugLog {

    public static boolean verbose = Boolean.getBoolean("essential.debug_log.verbose");
    public static boolean enabled = verbose || Boolean.getBoolean("essential.debug_log");

    private DebugLog() {
    }

    public static void log() {
        if (enabled) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            Log.d("DebugLog", stack.length > 1 ? stack[1].toString() : "log");
        }
    }
}
