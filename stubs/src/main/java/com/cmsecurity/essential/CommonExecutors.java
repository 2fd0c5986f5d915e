/*
 * Stand-in for the essential SDK's shared executors, which no registry serves: the default executor runs each task
 * it is given on a pool of background (daemon) threads.
 */
package com.cmsecurity.essential;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommonExecutors {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "essential-default-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private CommonExecutors() {
    }

    public static ExecutorService getDefault() {
        return DEFAULT;
    }
}
