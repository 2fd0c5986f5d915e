/*
 * Hands each log line to the file-log worker, which writes it to the "EssentialLog" sink tagged
 * with the process id read at class load and the id of the thread running the write; any write
 * failure is dropped.
 */
package com.cmcm.freevpn.util;

import com.cmcm.freevpn.receiver.AsyncWorkerThread;

public final class AppLogger
{
    private static int processId;

    static {
        AppLogger.processId = android.os.Process.myPid();
    }

    public static void init() {
    }

    public static void shutdown() {
    }

    public static void flush() {
    }

    public static void reset() {
    }

    public static void log(final String s) {
        
        AsyncWorkerThread.getFileLogInstance().post(new Runnable() {
            @Override
            public final void run() {
                try {
                    LogSink.getInstance().write("EssentialLog", s + "(" + processId + ":" + Thread.currentThread().getId() + ")");
                }
                catch (Exception ex) {}
            }
        });
    }

    
}
