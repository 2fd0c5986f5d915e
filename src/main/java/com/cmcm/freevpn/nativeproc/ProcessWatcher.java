package com.cmcm.freevpn.nativeproc;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells auto-connect which app is in the foreground on Android 5.0 to 6.0, where the usage events
 * may be unavailable, by reading /proc: the foreground app's process runs with oom_score_adj 0,
 * outside the cpu group bg_non_interactive, under an app uid. FreeVPNService starts, pauses and
 * stops the worker.
 */
public final class ProcessWatcher {
    private static final long CHECK_MILLIS = 1000L;
    private static final int FIRST_APP_UID = 10000;
    private static final int LAST_APP_UID = 19999;

    private static final ProcessWatcher INSTANCE = new ProcessWatcher();

    public final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Guards watchThread.
     */
    public final Object lock = new Object();
    /**
     * A paused worker waits on it; notified when it is unpaused.
     */
    private final Object waitLock = new Object();
    public WatchThread watchThread;

    private ProcessWatcher() {
    }

    public static ProcessWatcher getInstance() {
        return INSTANCE;
    }

    public static Object getWaitLock(ProcessWatcher watcher) {
        return watcher.waitLock;
    }

    public final class WatchThread extends Thread {
        public final Worker worker;

        public WatchThread(Worker worker) {
            super(worker, "ProcessWatcher");
            setDaemon(true);
            this.worker = worker;
        }
    }

    public final class Worker implements Runnable {
        public final AtomicBoolean paused = new AtomicBoolean(false);
        public final AtomicBoolean stopped = new AtomicBoolean(false);

        @Override
        public void run() {
            while (!stopped.get()) {
                if (!paused.get() && enabled.get()) {
                    Context context = FreeVPNApplication.getInstance();
                    try {
                        AutoConnectHelper.getInstance().onForegroundApp(context, findForegroundPackage());
                    } catch (RuntimeException e) {
                        // The next check tries again.
                    }
                }
                synchronized (waitLock) {
                    try {
                        waitLock.wait(CHECK_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * The package of the first foreground app process found, e.g. "com.whatsapp" for a process
     * named "com.whatsapp" or "com.whatsapp:call"; null when none is found.
     */
    static String findForegroundPackage() {
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return null;
        }
        for (File process : processes) {
            if (!process.getName().matches("\\d+")) {
                continue;
            }
            try {
                if (!"0".equals(read(new File(process, "oom_score_adj")).trim())) {
                    continue;
                }
                if (!isForegroundAppGroup(read(new File(process, "cgroup")))) {
                    continue;
                }
                String name = read(new File(process, "cmdline")).replace('\0', ' ').trim();
                int colon = name.indexOf(':');
                if (colon >= 0) {
                    name = name.substring(0, colon);
                }
                if (name.indexOf('.') > 0 && name.indexOf(' ') < 0) {
                    return name;
                }
            } catch (IOException e) {
                // The process ended or is not readable.
            }
        }
        return null;
    }

    /**
     * Lines such as "3:cpu:/" and "2:cpuacct:/uid_10085/pid_1234": an app uid, not in the
     * background cpu group.
     */
    private static boolean isForegroundAppGroup(String cgroup) {
        boolean appUid = false;
        for (String line : cgroup.split("\n")) {
            String[] parts = line.split(":", 3);
            if (parts.length < 3) {
                continue;
            }
            if ("cpu".equals(parts[1]) && parts[2].endsWith("bg_non_interactive")) {
                return false;
            }
            if ("cpuacct".equals(parts[1]) && parts[2].startsWith("/uid_")) {
                String uid = parts[2].substring("/uid_".length());
                int slash = uid.indexOf('/');
                try {
                    int value = Integer.parseInt(slash >= 0 ? uid.substring(0, slash) : uid);
                    appUid = value >= FIRST_APP_UID && value <= LAST_APP_UID;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return appUid;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            StringBuilder text = new StringBuilder();
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.append(new String(buffer, 0, read, Charset.forName("UTF-8")));
            }
            return text.toString();
        } finally {
            in.close();
        }
    }
}
