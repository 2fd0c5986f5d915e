/*
 * Wraps one AdMob native ad of either the app-install or the content format for display. bindAd,
 * called from the loader's callbacks, copies the headline, body, first image, logo and
 * call-to-action into plain fields, starts the one-hour expiry clock and asks Glide to preload the
 * two image URLs. The getters return those copies. bindView keeps the view and click handler. load
 * destroys the SDK ad and drops it together with the context.
 */
package com.cmcm.freevpn.advertise.ads;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 封装AdMob原生广告.
 */
public final class NativeAdHolder extends BaseAdItem {
    /** AdMob广告对象. */
    public com.google.android.gms.ads.formats.NativeAd ad;
    /** 广告加载时间. */
    private long loadTime;
    /** 广告过期时间. */
    private long expireMillis = 3600000L;
    /** 广告位ID. */
    public String unitId = "";
    /** 广告标题. */
    public String headline = "";
    /** 广告内容描述. */
    public String body = "";
    /** 广告图片链接. */
    public String imageUrl = "";
    /** 广告主logo图. */
    public String logoUrl = "";
    /** 行动号召文字. */
    public String callToAction = "";
    private File cacheFile = null;
    /** 只对{@link NativeAppInstallAd}类型广告有效. */
    private double price = 0f;
    /** price是否大于0. */
    public boolean hasPrice = false;
    /** 绑定视图的hashCode. */
    private int viewHash = 0;
    /** 绑定的视图. */
    private View view = null;
    /** 绑定时传入的回调. */
    Runnable clickHandler = null;
    /** Context弱引用. */
    private WeakReference<Context> contextRef;

    /**
     * 构造广告.
     *
     * @param c      上下文
     * @param unitId 广告位ID
     */
    public NativeAdHolder(Context c, String unitId) {
        // Only the context and id are stored. The text fields stay empty and hasExpired returns
        // true until bindAd runs.
        contextRef = new WeakReference<>(c);
        this.unitId = unitId;
    }

    /**
     * 获取上下文.
     * @return 上下文
     */
    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * 设置广告对象.
     *
     * @param ad 广告对象
     */
    public void bindAd(com.google.android.gms.ads.formats.NativeAd ad) {
        this.ad = ad;
        // hasExpired measures the one-hour expiry from this moment.
        loadTime = System.currentTimeMillis();

        // App-install ads take price from the star rating, or 0 when there is none, and set
        // hasPrice from it. Content ads set price to 0 and leave hasPrice as it was. If the image
        // list is empty, imageUrl keeps its previous value.
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd a = (NativeAppInstallAd) this.ad;
            headline = a.getHeadline().toString();
            body = a.getBody().toString();
            if (a.getImages().size() > 0) {
                imageUrl = a.getImages().get(0).getUri().toString();
            }
            logoUrl = a.getIcon().getUri().toString();
            callToAction = a.getCallToAction().toString();
            price = a.getStarRating() != null ? a.getStarRating().doubleValue() : 0f;
            hasPrice = (price > 0f);
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd a = (NativeContentAd) this.ad;
            headline = a.getHeadline().toString();
            body = a.getBody().toString();
            if (a.getImages().size() > 0) {
                imageUrl = a.getImages().get(0).getUri().toString();
            }
            price = 0f;
            // A content ad with no logo leaves logoUrl at its previous value, which starts out
            // empty.
            if ((a.getLogo() != null)) {
                logoUrl = a.getLogo().getUri().toString();
            }
            callToAction = a.getCallToAction().toString();
        }

        // Both URLs are preloaded into Glide's cache ahead of display.
        Glide.with(FreeVPNApplication.getInstance()).load(logoUrl).preload();
        Glide.with(FreeVPNApplication.getInstance()).load(imageUrl).preload();
    }

    @Override
    public void load() {
        // The SDK ad is destroyed through its own type before the references are dropped. After
        // this, bindView returns early because ad is null.
        if (ad != null) {
            if (ad instanceof NativeAppInstallAd) {
                NativeAppInstallAd a = (NativeAppInstallAd) ad;
                a.destroy();
            } else if (ad instanceof NativeContentAd) {
                NativeContentAd a = (NativeContentAd) ad;
                a.destroy();
            }
        }
        contextRef = null;
        ad = null;
    }

    @Override
    public String getTitle() {
        return headline;
    }

    @Override
    public String getDescription() {
        return body;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getIconUrl() {
        return logoUrl;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public void bindView(View v, Runnable clickHandler) {
        // The impression count goes up on every call, even when the view is then rejected.
        impressionCount.incrementAndGet();

        if (v != null && v.equals(view)) {
            return;
        }

        // A view whose hashCode equals the stored one is treated as already bound and is left as
        // it is.
        if ((v == null) || (ad == null) || (v.hashCode() == viewHash)) {
            return;
        }

        viewHash = v.hashCode();
        this.clickHandler = clickHandler;
        view = v;
    }

    @Override
    public void onDestroy() {
        viewHash = 0;
        view = null;
        clickHandler = null;
    }

    /**
     * 判断广告对象是否为{@link NativeAppInstallAd}类型.
     *
     * @return 是否为{@link NativeAppInstallAd}类型
     */
    public boolean isGoogleAd() {
        // A content ad, or a holder with no ad, gives false.
        return (ad == null ? false : (ad instanceof NativeAppInstallAd));
    }

    /**
     * 是否已超过过期时间.
     */
    @Override
    public boolean hasExpired() {
        // Example: after bindAd at time t, the ad is fresh at t + 3,600,000 ms and has expired at
        // t + 3,600,001 ms.
        return (expireMillis < (System.currentTimeMillis() - loadTime));
    }

    /**
     * 通知广告回调对象.
     */
    public void release() {
        // adInfo is not cleared here, so each call notifies it again, and the SDK ad is left
        // alive.
        if (adInfo != null) {
            adInfo.onDisplayed();
        }
    }
}
