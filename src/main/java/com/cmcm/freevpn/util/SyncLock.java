/*
 * Provides one shared static final object usable as a common synchronization monitor.
 */
package com.cmcm.freevpn.util;

public final class SyncLock {
    public static final Object LOCK = new Object();
}
