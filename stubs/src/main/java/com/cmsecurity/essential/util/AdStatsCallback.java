/*
 * Stand-in for the essential SDK's lazy-singleton holder, which no registry serves: get() builds the one instance
 * with create() on first use and returns it from then on.
 */
package com.cmsecurity.essential.util;

public abstract class AdStatsCallback<T> {

    private volatile T instance;

    protected abstract T create();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
