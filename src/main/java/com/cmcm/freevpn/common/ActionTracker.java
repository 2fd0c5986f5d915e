package com.cmcm.freevpn.common;

import android.content.Intent;

import com.cmcm.freevpn.util.AppLogger;

/**
 * Notes in the app's log each command intent the background service acts on: its action, command
 * and extras.
 */
public final class ActionTracker {

    private ActionTracker() {
    }

    public static void track(Intent intent) {
        if (intent == null) {
            return;
        }
        AppLogger.log("action:" + intent.getAction() + ", command:" + intent.getIntExtra("command", 0)
                + ", extras:" + intent.getExtras());
    }
}
