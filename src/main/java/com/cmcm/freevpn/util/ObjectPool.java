package com.cmcm.freevpn.util;

/**
 * Hands out a held instance; LazyValue builds it on first use.
 */
public interface ObjectPool<T> {
    T get();

    /**
     * The held instance, as get() gives it.
     */
    default T acquire() {
        return get();
    }
}
