/*
 * Builds the value on first get() and reuses it; a null result is rebuilt on the next call.
 */
package com.cmcm.freevpn.util;

public abstract class LazyValue<T> implements ObjectPool<T> {
    private T value;

    public abstract T create();

    /**
     * Returns a value with lazy initialization.
     */
    @Override
    public final T get() {
        if (this.value == null) {
            this.value = create();
        }
        return this.value;
    }
}
