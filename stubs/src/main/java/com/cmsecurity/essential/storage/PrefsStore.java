/*
 * Stand-in for the essential SDK's preference store (imported as pref.PrefsStore, storage.PrefsStore and
 * store.PrefsStore), which no registry serves: keeps each value in the SharedPreferences file "essential_prefs" of
 * the application context that EssentialSdk.getInstance(Context) was given (else the running application's).
 */
package com.cmsecurity.essential.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.cmsecurity.essential.EssentialSdk;

public final class PrefsStore {

    private static volatile PrefsStore instance;

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("essential_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    Context context = EssentialSdk.getContext();
                    if (context == null) {
                        context = ActivityThread.currentApplication();
                    }
                    if (context == null) {
                        throw new IllegalStateException("no application context: call EssentialSdk.getInstance(Context) first");
                    }
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
