/*
 * Stand-in for the maker's kinfoc reporting client, which no registry serves: each report (its table name and
 * data) is written to the log under the tag "KInfoc", where a test or a person reads it.
 */
package com.ijinshan.common.kinfoc;

import android.util.Log;

public final class KInfocClient {
    public static final String TAG = "KInfoc";

    private static final KInfocClient INSTANCE = new KInfocClient();

    /** Told when a report asked for it has been handed on; the app's callers override nothing. */
    public interface Callback {
    }

    public static KInfocClient getInstance() {
        return INSTANCE;
    }

    public void report(String name, String data, boolean force, Callback callback) {
        if (!InfocManager.isInitialized()) {
            InfocManager.init();
        }
        Log.i(TAG, name + " " + data + (force ? " (forced)" : ""));
    }
}
