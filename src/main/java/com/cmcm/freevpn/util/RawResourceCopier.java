/*
 * Copies a raw resource into a file when the file is missing, has a different size, or overwrite
 * is requested; it also sets a property from an octal string. copy first asks getResourceSize for
 * the resource's length. That length comes from a raw-resource file descriptor, or, when that
 * fails with NotFoundException, from the matching res/raw entry of the APK. An unknown size is
 * reported as 0.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class RawResourceCopier {
    public static boolean copy(final int id,
            final File dest, final Context context, final boolean overwrite) {
        boolean copied = false;
        // A size of 0 means unknown, and then any non-empty existing file differs and is copied
        // again. Example: a 5000-byte resource and a 5000-byte dest with overwrite false skip the
        // copy and return false.
        final long fileSize = getResourceSize(id, dest, context);

        if (overwrite || !dest.exists() || dest.length() != fileSize) {
            FileOutputStream out = null;
            InputStream in = null;
            try {
                // Opening with append false truncates dest before writing. A failure returns false
                // after the finally block closes both streams.
                out = new FileOutputStream(dest, false);
                in = context.getResources().openRawResource(id);
                byte[] buff = new byte[1024];
                int len;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
                copied = true;
            } catch (Exception e) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return copied;
    }

    /**
     * 获取资源文件的大小.
     *
     * @param id resource id.
     * @return 资源文件大小.
     */
    private static long getResourceSize(int id, final File dest, final Context context) {
        long size = 0;
        final Resources res = context.getResources();
        String name = dest.getName();
        try {
            AssetFileDescriptor fileDescriptor = res.openRawResourceFd(id);
            size = fileDescriptor.getLength();
        } catch (Resources.NotFoundException e) {
            // 改从 APK 中读取 res/raw 条目的大小
            String apk = context.getPackageCodePath();
            boolean convert = false;
            final String jarExtension = ".jar";
            final String extSo = "";
            String bin = name;
            // A name containing ".jar" has it removed before the lookup, so "data.jar" is read
            // from the "res/raw/data" entry.
            if (name.contains(jarExtension)) {
                bin = name.replace(jarExtension, "");
                convert = true;
            } else if (name.contains(extSo)) {
                bin = name.replace(extSo, "");
                convert = true;
            } else if (!name.contains(".")){
                bin = name + "";
                convert = true;
            }
            try {
                if (convert) {
                    final String path = "res/raw/" + bin;
                    ZipFile zipFile = new ZipFile(apk);
                    ZipEntry entry = zipFile.getEntry(path);
                    // A missing entry leaves the size at 0.
                    if (entry != null) {
                        size = entry.getSize();
                    }
                    zipFile.close();
                }
            } catch (IOException e1) {
            }
        } catch (Throwable e) {
        }
        return size;
    }

    /**
     * Parses the string as octal by taking each character's distance from '0' and shifting the
     * result left 3 bits per digit. For example, "755" gives 7, then 7*8+5 = 61, then 61*8+5 =
     * 493. A null string is caught and printed, and PropertySetter.set is then skipped.
     */
    public static void setPropertyFromOctal(String property, String octal) {
        try {
            int result = 0;
            for (int i = 0; i < octal.length(); i++) {
                int c = octal.charAt(i) - 48;
                result = (result << 3) | (byte) c;
            }
            PropertySetter.set(property, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
