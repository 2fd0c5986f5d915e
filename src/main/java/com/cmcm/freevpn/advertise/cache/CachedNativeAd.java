/*
 * Holds one loaded native ad, with the text, rating and image data read from it at construction,
 * plus its load time, request sequence and priority. The constructor installs an ad listener. On a
 * click it runs the bound callback and sets the shared destroyed flag. On an impression it sets
 * the shown flag and runs the pending runnable. bindView registers a view for interaction once per
 * view hash, onDestroy unregisters it, and load destroys the wrapped ad at most once. Instances
 * compare by priority, so a cache list of them can be ordered with Collections.sort.
 */
package com.cmcm.freevpn.advertise.cache;

import android.view.View;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.facebook.ads.NativeAd;

public final class CachedNativeAd extends BaseAdItem implements Comparable {

    private Runnable clickCallback;

    public int sequence;

    public int priority;

    public NativeAd nativeAd;

    private int timeoutMillis = 60000;

    private long loadTimeMillis;

    /**
     * Default lifetime of three hours, measured from loadTimeMillis.
     */
    private long expiryMillis = 3L * 3600000L;

    public String socialContext = "";

    public String callToAction = "";

    public String title = "";

    public String body = "";

    public boolean hasStarRating = false;

    public int starRating = 0;

    public float starRatingValue = 0.0f;

    private boolean destroyed2 = false;

    public String unitId = "";

    public boolean shown2 = false;

    private int registeredViewHash = 0;

    private String placeholderText = "";

    public CachedNativeAd(final NativeAd nativeAd, long loadTimeMillis, int sequence,
            int priority,
            String unitId) {
        this.unitId = unitId;
        this.loadTimeMillis = loadTimeMillis;
        this.sequence = sequence;
        this.priority = priority;
        this.nativeAd = nativeAd;
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public final void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onAdClicked(com.facebook.ads.Ad ad) {
                if (clickCallback != null) {
                    clickCallback.run();
                }
                // The flag is set after the callback has run, and on every click.
                destroyed.set(true);
            }

            @Override
            public final void onLoggingImpression(com.facebook.ads.Ad ad) {
                shown.set(true);
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                }
            }

            @Override
            public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            }
        });
        this.socialContext = nativeAd.getAdSocialContext();
        this.callToAction = nativeAd.getAdCallToAction();
        this.title = nativeAd.getAdTitle();
        this.body = nativeAd.getAdBody();
        final NativeAd.Rating adStarRating = nativeAd.getAdStarRating();
        this.hasStarRating = adStarRating != null;
        // Without a rating the scale and the value both stay 0. For example, a rating with scale
        // 5.0 and value 4.5 gives starRating 5 and starRatingValue 4.5f.
        this.starRating = this.hasStarRating ? ((int)adStarRating.getScale()) : 0;
        this.starRatingValue = (this.hasStarRating ? ((float)adStarRating.getValue()) : 0.0f);

        // Preload both ad images.
        Glide.with(FreeVPNApplication.getInstance()).load(getIconUrl()).preload();
        // Preloading warms Glide's cache, so later image loads for this ad can be served from it.
        Glide.with(FreeVPNApplication.getInstance()).load(getImageUrl()).preload();

        // Keep the expiry between one and six hours.
        expiryMillis = 3L * 3600000L;
        if (expiryMillis < 60L * 60000L) {
            expiryMillis = 60L * 60000L;
        }
        if (expiryMillis > 6L * 3600000L) {
            expiryMillis = 6L * 3600000L;
        }
    }

    // True once the ad has outlived its expiry.
    @Override
    public final boolean hasExpired() {
        final long elapsedMillis = System.currentTimeMillis() - this.loadTimeMillis;
        // Example: for an ad loaded at time T this stays false up to T plus three hours and turns
        // true one millisecond later.
        return expiryMillis < elapsedMillis;
    }

    @Override
    public final int compareTo(Object o) {
        CachedNativeAd cachedAd = (CachedNativeAd)o;
        // Ascending by priority: priorities 2 and 5 give -3, so the priority-2 ad sorts ahead.
        return priority - cachedAd.priority;
    }

    public final void attachClickView(View view, Runnable runnable) {
        if (view != null) {
            impressionCount.incrementAndGet();
            // Comparing hash codes registers the same view with the ad only once, while a
            // different view replaces the callback and is registered. The impression count rises
            // on every non-null call, even when nothing is re-registered.
            if (view.hashCode() != registeredViewHash) {
                registeredViewHash = view.hashCode();
                clickCallback = runnable;
                nativeAd.registerViewForInteraction(view);
            }
        }
    }

    public final void unregisterClickView() {
        nativeAd.unregisterView();
        // Clearing the stored hash lets the next attachClickView register even the same view
        // again.
        registeredViewHash = 0;
        clickCallback = null;
    }

    @Override
    public final String getIconUrl() {
        return nativeAd.getAdIcon().getUrl();
    }

    @Override
    public final String getImageUrl() {
        return nativeAd.getAdCoverImage().getUrl();
    }

    @Override
    public final void bindView(View view, Runnable runnable) {
        attachClickView(view, runnable);
    }

    @Override
    public final void onDestroy() {
        this.unregisterClickView();
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getCallToAction() {
        return callToAction;
    }

    @Override
    public final String getDescription() {
        return body;
    }

    @Override
    public final void load() {
        // The flag makes repeated calls do nothing. Any throwable from destroy is swallowed, and
        // the flag stays set.
        if (!destroyed2) {
            destroyed2 = true;
            try {
                nativeAd.destroy();
            } catch (Throwable e) {
            }
        }
    }
}
