package com.cmcm.freevpn.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessInfo;
import com.cmsecurity.essential.util.AdStatsCallback;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@linkplain PackageInfo} cache.
 */
public final class PackageInfoCache {
    /**
     * Marker for names known to be missing. It is compared by identity and holds null.
     */
    private static final HybridReference<PackageInfo> notFoundRef = new HybridReference(null);
    private static AdStatsCallback<PackageInfoCache> instanceHolder = new AdStatsCallback<PackageInfoCache>() {
        @Override
        protected final PackageInfoCache create() {
            return new PackageInfoCache();
        }
    };
    /**
     * ConcurrentHashMap rejects null keys, so a null packageName throws NullPointerException.
     */
    private final ConcurrentHashMap<String, Reference<PackageInfo>> cache = new ConcurrentHashMap();
    private Reference<List<PackageInfo>> allPackagesRef;

    public static PackageInfoCache getInstance() {
        return instanceHolder.get();
    }

    public PackageInfoCache() {
        // Both choices hold null, so get() returns null here.
        this.allPackagesRef = !ProcessInfo.isVpnServiceProcess() ? new HybridReference(null) : new SoftReference(null);
    }

    /**
     * Returns the {@linkplain PackageInfo} of the given package in the process.
     */
    public final PackageInfo getPackageInfo2(String packageName) throws PackageManager.NameNotFoundException {
        Reference<PackageInfo> ref = (Reference) this.cache.get(packageName);
        PackageInfo pkgInfo = null;
        // A recorded miss throws at once without asking PackageManager. This class never removes
        // such entries.
        if (ref == notFoundRef) {
            throw new PackageManager.NameNotFoundException();
        }
        if (ref != null) {
            pkgInfo = ref.get();
        }
        // A SoftReference cleared by GC also lands here and triggers a fresh lookup.
        if (pkgInfo == null) {
            List<PackageInfo> list = (List) this.allPackagesRef.get();
            if (list != null) {
                for (PackageInfo info : list) {
                    // Names in the cached list are matched case-insensitively.
                    if (info.packageName.equalsIgnoreCase(packageName)) {
                        pkgInfo = info;
                        break;
                    }
                }
                if (pkgInfo == null) {
                    this.cache.put(packageName, notFoundRef);
                    throw new PackageManager.NameNotFoundException();
                }
                this.cache.put(packageName, ReferenceFactory.createReference(pkgInfo));
            } else {
                try {
                    pkgInfo = FreeVPNApplication.getInstance().getPackageManager().getPackageInfo(packageName, 4224);
                    if (pkgInfo != null) {
                        this.cache.put(packageName, ReferenceFactory.createReference(pkgInfo));
                    }
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    // Records the miss before rethrowing.
                    this.cache.put(packageName, notFoundRef);
                    throw nameNotFoundException;
                }
            }
        }
        return pkgInfo;
    }

    /**
     * An uncached lookup with flags 0. NameNotFoundException escapes unchecked, so callers cannot
     * name it in a catch clause and must catch Exception instead.
     */
    public static PackageInfo queryPackageInfo(String pkgName) {
        try {
            return FreeVPNApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw PackageInfoCache.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast is unchecked, so
        // any Throwable passes through. The return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * A Reference factory for creating Reference according to the current process.
     * For non-VPN process, {@linkplain HybridReference} will be created.
     * otherwise, {@linkplain SoftReference} will be created.
     */
    private static final class ReferenceFactory {
        public static Reference<PackageInfo> createReference(PackageInfo ref) {
            return !ProcessInfo.isVpnServiceProcess() ? new HybridReference(ref) : new SoftReference(ref);
        }
    }

    /**
     * {@linkplain HybridReference} holds the object in {@linkplain WeakReference} as well
     * as a strong reference. The strong reference will not be cleared by GC,
     * so {@linkplain HybridReference} can retain the object permanently.
     * <p><b>NOTE: </b>You should call {@link #clear()} to avoid memory leak!</p>
     */
    private static final class HybridReference<T> extends WeakReference<T> {
        T strongRef;

        public HybridReference(T ref) {
            super(ref);
            this.strongRef = ref;
        }

        /**
         * Returns the strong reference, so the value stays reachable regardless of GC until
         * clear().
         */
        public final T get() {
            return this.strongRef;
        }

        /**
         * Drops only the strong reference; this override does not clear the weak referent.
         */
        public final void clear() {
            this.strongRef = null;
        }

        /**
         * Always reports not enqueued.
         */
        public final boolean enqueue() {
            return false;
        }

        public final boolean isEnqueued() {
            return false;
        }
    }
}
