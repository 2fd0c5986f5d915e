/*
 * A HandlerThread that runs posted Runnables one after another off the main thread. It exposes two
 * shared instances: CommonAsyncThread at default priority and FileLog at background priority. The
 * thread starts lazily on the first post or postDelayed, which also binds the Handler to its
 * looper. Every method that touches the handler synchronizes on the instance.
 */
package com.cmcm.freevpn.receiver;

import android.os.Handler;
import android.os.HandlerThread;

import com.cmsecurity.essential.util.AdStatsCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncWorkerThread extends HandlerThread {

    private static AdStatsCallback<AsyncWorkerThread> defaultInstanceHolder = new AdStatsCallback<AsyncWorkerThread>() {
        @Override
        protected final AsyncWorkerThread create() {
            return new AsyncWorkerThread();
        }
    };

    private static AdStatsCallback<AsyncWorkerThread> fileLogInstanceHolder = new AdStatsCallback<AsyncWorkerThread>() {
        @Override
        protected final AsyncWorkerThread create() {
            return new AsyncWorkerThread("FileLog");
        }
    };

    private Handler handler;
    private AtomicBoolean started = new AtomicBoolean(false);

    public AsyncWorkerThread(String name) {
        super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    public AsyncWorkerThread() {
        super("CommonAsyncThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    public static AsyncWorkerThread getInstance() {
        return defaultInstanceHolder.get();
    }

    public static AsyncWorkerThread getFileLogInstance() {
        return fileLogInstanceHolder.get();
    }

    /**
     * A null handler means setup has not finished. The started flag keeps start() to a single
     * call, because starting a Thread twice throws IllegalThreadStateException.
     */
    private synchronized void ensureStarted() {
        if (handler == null) {
            try {
                if (!started.get()) {
                    start();
                    started.set(true);
                }
            } catch (Exception e) {
            }
            // HandlerThread.getLooper waits until the thread has prepared its looper, so the
            // Handler posts into this thread's queue.
            handler = new Handler(getLooper());
        }
    }

    public synchronized final void post(Runnable r) {
        ensureStarted();
        handler.post(r);
    }


    /**
     * The delay is fixed at 100 ms; callers cannot choose it.
     */
    public synchronized final void postDelayed(Runnable r) {
        ensureStarted();
        handler.postDelayed(r, 100L);
    }
}
