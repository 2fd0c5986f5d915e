package com.cmcm.freevpn.util;

import java.io.File;

/**
 * Sets the permission bits of a file, given as a mode such as 0755 (RawResourceCopier parses the
 * octal text). java.io.File can set a permission for the owner or for everybody, so the owner's
 * bits decide the owner and the group's and others' bits together decide everybody.
 */
public final class PropertySetter {
    private PropertySetter() {
    }

    public static boolean set(String path, int mode) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean done = file.setReadable((mode & 0044) != 0, false)
                && file.setWritable((mode & 0022) != 0, false)
                && file.setExecutable((mode & 0011) != 0, false);
        // A right that only the owner has is set again for the owner alone.
        if ((mode & 0400) != 0 && (mode & 0044) == 0) {
            done &= file.setReadable(true, true);
        }
        if ((mode & 0200) != 0 && (mode & 0022) == 0) {
            done &= file.setWritable(true, true);
        }
        if ((mode & 0100) != 0 && (mode & 0011) == 0) {
            done &= file.setExecutable(true, true);
        }
        return done;
    }
}
