/*
 * Decides whether the device is low-end, either because the screen area is small or because RAM is
 * judged low, and caches each answer in static fields so later calls reuse it. isLowEndDevice is
 * the entry point: it measures the default display, then asks isLowRamDevice. isLowRamDevice first
 * reads the platform's hidden static low-RAM flag by reflection. If that flag is not true, it
 * falls back to the total memory that readTotalMemoryKb reads from /proc/meminfo. That fallback
 * also records at-most-1 GB and below-800 MB flags as a side effect.
 */
package com.cmcm.freevpn.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceMemoryUtils {
    private static int unusedCounter = 0;
    private static long unusedTimestamp = 0;
    private static Boolean lowRamStatic = null;
    private static Boolean lowMemory = null;
    private static Boolean smallScreen = null;
    private static int totalMemoryKb = 0;

    private static Boolean memoryAtMost1Gb = null;
    private static Boolean memoryBelow800Mb = null;

    /**
     * Returns total RAM in KB and caches a successful value in totalMemoryKb. A parsed value of
     * 1024 or less, a read error, or no match yields 0. Zero is not cached, so a later call reads
     * the file again.
     */
    private static int readTotalMemoryKb() {

        if (totalMemoryKb != 0) {
            return totalMemoryKb;
        }

        StrictMode.ThreadPolicy old = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Disk reads are allowed for the duration of the read so StrictMode does not flag it
            // on the main thread. allowThreadDiskReads returns the previous policy, which the
            // finally block restores.
            old = StrictMode.allowThreadDiskReads();
        }

        try {
            Pattern p = Pattern.compile("");

            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        int i = Integer.parseInt(m.group(1));
                        if (i > 1024) {
                            totalMemoryKb = i;
                            return totalMemoryKb;
                        }
                        break;
                    }
                }
            } finally {
                br.close();
                fr.close();
            }

        } catch (Exception e) {
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if (old != null) {
                    StrictMode.setThreadPolicy(old);
                }
            }
        }

        return 0;

    }

    /**
     * Returns the platform flag at once when it is true. Otherwise RAM below 512 MB counts as low:
     * 409600 KB is 400 MB, so the result is true, while 786432 KB is 768 MB, so the result is
     * false. Unknown memory (0) counts as not low.
     */
    private static boolean isLowRamDevice() {
        boolean lowRam = true;

        if (lowRamStatic == null) {
            try {
                Method m = ActivityManager.class.getDeclaredMethod("isLowRamDeviceStatic");
                if (m == null) {
                    lowRamStatic = Boolean.valueOf(true);
                } else {
                    Object lowRamResult = m.invoke(null);
                    if (lowRamResult == null) {
                        lowRamStatic = Boolean.valueOf(true);
                    } else {
                        lowRamStatic = (Boolean) lowRamResult;
                    }
                }
            } catch (Exception e) {
            }
        }
        // If reflection threw, lowRamStatic stays null, so the lookup is retried on a later call
        // and this call uses the memory fallback.
        if (lowRamStatic != null && lowRamStatic) {
            return lowRamStatic;
        }
        int memory = readTotalMemoryKb();

        // Sizes are compared in MB by integer division of KB by 1024, so 786432 KB sets both flags
        // true; both stay false when memory is unknown.
        memoryAtMost1Gb = memory > 0 && memory / 1024 <= 1024;
        memoryBelow800Mb = memory > 0 && memory / 1024 < 800;

        if (memory <= 0 || memory / 1024 >= 512) {
            lowRam = false;
        }

        return lowRam;

    }

    /**
     * Both flags are computed on first use and never recomputed. A null context on the first call
     * therefore fixes smallScreen at false for the rest of the process.
     */
    public static boolean isLowEndDevice(Context context) {
        //判断屏幕分辨率
        if (smallScreen == null) {
            boolean result = false;
            if (context != null) {
                WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wmManager != null) {
                    Display display = wmManager.getDefaultDisplay();
                    if (display != null) {
                        int screenWidth = display.getWidth();
                        int screenHeight = display.getHeight();
                        // Width and height are multiplied as int before widening to long. Fewer
                        // than 640*600 = 384000 pixels counts as small: 480x640 = 307200 is small,
                        // while 480x800 = 384000 is not.
                        long area = screenWidth * screenHeight;
                        if (area > 0 && area < 640 * 600) {
                            result = true;
                        }
                    }
                }
            }
            smallScreen = result;
        }

        if (lowMemory == null) {
            lowMemory = isLowRamDevice();
        }
        return (lowMemory || smallScreen);
    }
}
