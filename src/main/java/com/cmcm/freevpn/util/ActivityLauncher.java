package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Starts activities from any context: a context that is not an activity gets a new task, and an
 * intent that nothing can open is logged instead of crashing the caller.
 */
public final class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    private ActivityLauncher() {
    }

    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }

    public static void launch(Context context, Intent intent) {
        start(context, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        start(context, intent);
    }

    /**
     * The result comes back to activity's onActivityResult with requestCode.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }

    public static void launchForResult(Activity activity, Intent intent, int requestCode) {
        startForResult(activity, intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        startForResult(activity, intent, requestCode);
    }

    /**
     * Closes the notification shade and other system dialogs, so an activity started from a
     * notification or a service is seen at once.
     */
    public static void prepareLaunch(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Overlay windows use the toast type on API 19 to 24: there it takes touches and needs no
     * overlay permission. Later releases refuse it to apps, earlier ones give it no touches.
     */
    public static boolean needsToastWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }
}
