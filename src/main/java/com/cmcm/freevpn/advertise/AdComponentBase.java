/*
 * Holds a context, an enabled flag, a code that getErrorCode returns (1879048193 unless a subclass
 * changes it), a list of items and a list of AdShowListener objects; addListener is synchronized
 * on the instance and skips null and listeners already present.
 */
package com.cmcm.freevpn.advertise;

import android.content.Context;

import com.cmcm.freevpn.advertise.api.AdShowListener;

import java.util.ArrayList;
import java.util.List;

public class AdComponentBase<T> {
    protected Context context = null;
    protected boolean isEnabled = false;
    protected int sequence = 1879048193;

    protected final List<T> items = new ArrayList<>();
    protected final List<AdShowListener> listeners = new ArrayList<>();

    public final synchronized int getErrorCode() {
        return sequence;
    }

    public final synchronized void addListener(AdShowListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
}
