/*
 * Holds the state that ad providers share: a cache of ads, two single listeners, a loading flag
 * and a context, along with hooks that subclasses override and that do nothing here. Apart from
 * the listener setters and the finishing-activity check, only requestAd has a body. It prunes
 * expired ads and calls loadAd when the cache is empty.
 */
package com.cmcm.freevpn.advertise.provider;

import android.app.Activity;
import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseAdProvider implements AdProviderCallback {

    /**
     * Guarded by synchronizing on the list itself; subclasses hold this monitor while reading or
     * changing it.
     */
    protected List<BaseAdItem> cachedAds = new ArrayList();

    protected AdResultListener primaryCallback;

    protected AdResultListener secondaryCallback;

    /** Slot code of the current request. */
    protected int adType;

    /**
     * Monitor for the loading flag only, separate from the cachedAds monitor.
     */
    protected Object lock = new Object();

    protected WeakReference<Context> contextRef = new WeakReference<>(FreeVPNApplication.getInstance());
    protected boolean loading = false;
    /** Set when the caller only wants to know that an ad is ready, not receive it. */
    protected boolean pendingShow = false;

    @Override
    public void init() {
    }

    @Override
    public boolean hasAd(int i) {
        return false;
    }

    @Override
    public void removeExpiredAds() {
    }

    @Override
    public void requestAndShow(int i) {
    }

    @Override
    public void showAd(int i) {
    }

    @Override
    public final void setListener(AdResultListener adResultListener) {
        this.primaryCallback = adResultListener;
    }

    @Override
    public final void addListener(AdResultListener adResultListener) {
        // Overwrites the one secondary listener rather than appending to a list.
        this.secondaryCallback = adResultListener;
    }

    /**
     * Starts loading an ad when nothing is cached.
     */
    @Override
    public final void requestAd(int i) {
        synchronized (this.cachedAds) {
            removeExpiredAds();
            // The emptiness test covers every slot, so a cached ad for any slot keeps loadAd from
            // running for this one.
            boolean hasCachedAds = this.cachedAds.size() > 0;
            if (!hasCachedAds) {
                removeExpiredAds();
                loadAd(i);
            }
        }
    }

    protected void loadAd(int i) {
    }

    protected static boolean isActivityFinishing(Context context) {
        return context != null && (context instanceof Activity) && ((Activity) context).isFinishing();
    }
}
