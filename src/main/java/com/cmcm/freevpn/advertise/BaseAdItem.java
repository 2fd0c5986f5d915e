package com.cmcm.freevpn.advertise;

import android.view.View;

import com.cmcm.freevpn.advertise.api.AdDisplayListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for one ad item. Subclasses implement load. Until overridden, the text getters return empty
 * strings and hasExpired returns false. The state flags are atomic so several threads can update
 * them.
 */
public abstract class BaseAdItem {
    public AtomicBoolean shown = new AtomicBoolean(false);
    public AtomicBoolean loading = new AtomicBoolean(false);
    public AtomicInteger retryCount = new AtomicInteger(0);
    public AtomicInteger impressionCount = new AtomicInteger(0);
    public AtomicBoolean destroyed = new AtomicBoolean(false);

    protected AdDisplayListener adInfo;
    protected Runnable pendingRunnable;

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    /**
     * Releases the network's ad object; onDestroy only unbinds the view.
     */
    public abstract void load();

    public void bindView(View view, Runnable callback) {
    }

    public void onDestroy() {
    }

    public final void setAdInfo(AdDisplayListener adInfo) {
        this.adInfo = adInfo;
    }

    public final AdDisplayListener getAdInfo() {
        return adInfo;
    }

    public boolean hasExpired() {
        return false;
    }
}
