/*
 * Wraps one AdMob InterstitialAd together with the state the interstitial loader and the display
 * code use. The constructor builds the SDK ad, and the loader sets its listener, calls loadAd, and
 * stamps loadTime when the ad arrives. bindView keeps the view and click handler. release notifies
 * adInfo and then calls load, which removes the listener and drops the ad and its context.
 */
package com.cmcm.freevpn.advertise.ads;

import android.content.Context;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装AdMob插屏广告.
 */
public final class InterstitialAdHolder extends BaseAdItem {

    /**
     * This is set by the loader when the ad arrives. Until then it is 0, so hasExpired already
     * returns true: current time minus 0 is far more than one hour.
     */
    long loadTime;
    private AtomicBoolean loading2 = new AtomicBoolean(false);
    /** 绑定视图次数计数. */
    private AtomicInteger clickCount = new AtomicInteger(0);
    /** 广告过期时间. */
    private long expireMillis = 0x36EE80L;
    /** 广告位ID. */
    public String unitId = "";
    /** 标题. */
    public String title = "";
    private double price = 0f;
    public boolean hasPrice = false;
    /** 绑定视图的hashCode. */
    private int viewHash = 0;
    /** 绑定的视图. */
    private View view = null;
    /** 绑定时传入的回调. */
    Runnable clickHandler = null;
    /** Context弱引用. */
    private WeakReference<Context> contextRef;

    /** AdMob广告对象. */
    public InterstitialAd interstitialAd;

    /**
     * 构造广告.
     *
     * @param c      上下文
     * @param unitId 广告位ID
     */
    public InterstitialAdHolder(Context c, String unitId) {
        // The SDK ad is created here with the unit id, but no request is sent. The loader adds the
        // listener and calls loadAd.
        this.unitId = unitId;
        contextRef = new WeakReference<Context>(c);
        interstitialAd = new InterstitialAd(c);
        interstitialAd.setAdUnitId(this.unitId);
    }

    /**
     * 获取上下文.
     * @return 上下文
     */
    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @Override
    public void load() {
        // After this, interstitialAd and the context are null, so bindView returns early and
        // getContext returns null.
        if (interstitialAd != null) {
            interstitialAd.setAdListener((com.google.android.gms.ads.AdListener) null);
        }

        contextRef = null;
        interstitialAd = null;
    }

    @Override
    public String getCallToAction() {
        return title;
    }

    @Override
    public void bindView(View v, Runnable clickHandler) {
        // The counter goes up on every call, even when the view is then rejected.
        clickCount.incrementAndGet();
        if (v != null && v.equals(view)) {
            return;
        }

        // A view whose hashCode equals the stored one is treated as already bound and is not bound
        // again.
        if ((v == null) || (interstitialAd == null)
                || (v.hashCode() == viewHash)) {
            return;
        }

        viewHash = v.hashCode();
        this.clickHandler = clickHandler;
        view = v;

        // Each new bind replaces the application-wide callback with an empty listener.
        FreeVPNApplication.getInstance().callback = new FreeVPNApplication.Listener() {

        };

    }

    @Override
    public void onDestroy() {
        viewHash = 0;
        view = null;
        clickHandler = null;
    }



    /**
     * 是否已超过过期时间.
     */
    @Override
    public boolean hasExpired() {
        // Example: an ad stamped at time t still counts as fresh at t + 3,600,000 ms and has
        // expired at t + 3,600,001 ms.
        return (expireMillis < (System.currentTimeMillis() - loadTime));
    }

    /**
     * 释放广告.
     */
    public void release() {

        // adInfo is cleared after notifying it, so a second release does not notify it again, but
        // it still runs load.
        if (adInfo != null) {
            adInfo.onDisplayed();
            adInfo = null;
        }
        load();
    }
}
