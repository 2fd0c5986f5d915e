package com.cmcm.freevpn.util;

import android.util.Log;

/**
 * Reports calls made on another thread than the one that owns some state.
 */
public final class ThreadChecker {
    private static final String TAG = "ThreadChecker";

    private ThreadChecker() {
    }

    /**
     * Logs an error, with the caller's stack, when the current thread is not owner. A null owner
     * (state not set up yet) is not checked.
     */
    public static void assertCurrentThread(Thread owner) {
        Thread current = Thread.currentThread();
        if (owner != null && owner != current) {
            Log.e(TAG, "expected thread " + owner.getName() + " but called on " + current.getName(),
                    new IllegalStateException());
        }
    }
}
