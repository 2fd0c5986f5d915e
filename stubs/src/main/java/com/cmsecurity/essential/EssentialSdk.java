/*
 * Stand-in for the entry point of the maker's essential SDK, which no registry serves: getInstance(Context) keeps
 * the application context (PrefsStore stores its values there) and hands back the host's EssentialCallbacks, the
 * last one built (an empty one if the host built none).
 */
package com.cmsecurity.essential;

import android.content.Context;

import com.cmsecurity.essential.callback.EssentialCallbacks;

public final class EssentialSdk {

    private static volatile Context context;
    private static volatile EssentialCallbacks callbacks;

    private EssentialSdk() {
    }

    public static synchronized EssentialCallbacks getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        if (callbacks == null) {
            callbacks = new EssentialCallbacks(null, null, null);
        }
        return callbacks;
    }

    /** The application context given to getInstance, or null before it. */
    public static Context getContext() {
        return context;
    }

    /** Called by each new EssentialCallbacks: the host's callbacks are the ones getInstance hands back. */
    public static synchronized void setCallbacks(EssentialCallbacks hostCallbacks) {
        callbacks = hostCallbacks;
    }
}
