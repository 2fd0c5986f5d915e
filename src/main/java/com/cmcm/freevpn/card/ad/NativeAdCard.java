/*
 * Shows one native ad inside a card. The caller sets the ad type, the activity and the layout, and
 * calls inflateLayout before any ad arrives, since inflate reads adView. load then asks
 * AdPreloader for an ad of the mapped request type. When an ad arrives while the activity is alive
 * and the card is not destroyed, the callback stores it, wraps the layout in an install or content
 * ad view chosen by the ad's sub type, fills text and images, and registers the container. The
 * fields ad, bound and destroyed are shared by these steps and the listener callbacks; destroy
 * resets them and drops image loads.
 */
package com.cmcm.freevpn.card.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdPreloader;
import com.cmcm.freevpn.advertise.BaseAdItem;
import com.cmcm.freevpn.advertise.ads.NativeAdHolder;
import com.cmcm.freevpn.advertise.cache.CachedNativeAd;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.strategy.BaseAdStrategy;
import com.cmcm.freevpn.analytics.CardReport;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmcm.freevpn.util.ActivityUtils;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.lang.ref.WeakReference;

public final class NativeAdCard {
    /**
     * Root view inflated from layoutId; for sub types 1 and 2 inflate makes it a child of a
     * platform ad view, so it is not always the container.
     */
    View adView;
    ImageView coverImage;
    ImageView iconImage;
    TextView titleText;
    TextView bodyText;
    TextView callToActionText;
    FrameLayout adChoicesContainer;
    View callToActionView;
    View coverMainView;
    /**
     * Ad the card currently holds; replaced in onAdReady, and set to null on errors and in
     * destroy.
     */
    public AdController ad;
    /**
     * View to place on screen and the view registered with the ad: the plain layout from
     * inflateLayout, or the wrapping ad view built in inflate.
     */
    public View adContainerView;
    public boolean active;
    /**
     * Run by the callback passed to registerView in bindAd, after any card report.
     */
    public Runnable onShownCallback;
    /**
     * Held weakly so the card does not keep a closed activity alive; each callback reads it again
     * and checks that the activity is present and not finishing.
     */
    WeakReference<Activity> activityRef;
    byte adType;
    private int layoutId = 0;
    Context context;
    /**
     * True once bindAd has registered the current ad's container; blocks a second registration
     * until a new ad, an error or destroy resets it.
     */
    boolean bound = false;
    boolean isTemplateAd = false;
    /**
     * Request type passed to AdPreloader; defaults to 4 and only setAdType changes it.
     */
    private int adRequestType = 4;
    /**
     * Set by destroy and cleared by load; preloader callbacks do nothing visible while it is true.
     */
    boolean destroyed = false;

    /**
     * Zero means no color was chosen, so the text keeps the color from the layout.
     */
    int titleColor = 0;
    int bodyColor = 0;

    public NativeAdCard(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Types 8, 6 and 10 map to request types 5, 4 and 7; any other type keeps the previous request
     * type, e.g. 4 on a fresh card.
     */
    public final void setAdType(byte adType) {
        this.adType = adType;
        // map the card's ad type to the request type used by the preloader
        if (this.adType == 8) {
            adRequestType = 5;
        } else if (this.adType == 6) {
            adRequestType = 4;
        } else if (this.adType == 10) {
            adRequestType = 7;
        }
    }

    /**
     * Only the first activity is kept; later calls are ignored until clearActivity sets the
     * reference back to null.
     */
    public final void setActivity(Activity activity) {
        if (activityRef == null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Inflates without a parent so the view can be attached later; does nothing when layoutId is
     * 0, and a failed inflation leaves both views unchanged.
     */
    public final void inflateLayout() {
        if (layoutId != 0) {
            try {
                adView = LayoutInflater.from(context).inflate(layoutId, null);
                adContainerView = adView;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any failure, such as a null view or a view with no parent, is caught, so the call is a no-op
     * for detached views.
     */
    public static void removeFromParent(View view) {
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the card destroyed so later preloader callbacks are ignored, cancels Glide requests on
     * both image views and clears Glide's disk cache.
     */
    public final void destroy() {
        if (bound && ad != null) {
            try {
                ad.load();
            } catch (Exception e) {
            }
        }
        bound = false;
        if (ad != null) {
            ad.recordImpression();
        }
        ad = null;
        active = false;
        destroyed = true;
        if (coverImage != null) {
            try {
                Glide.with(context).clear(coverImage);
            } catch (Exception e) {
                // ignore
            }
        }
        if (iconImage != null) {
            try {
                Glide.with(context).clear(iconImage);
            } catch (Exception e) {
                // ignore
            }
        }
        // Glide's clearDiskCache must not run on the main thread, so it is posted to the shared
        // worker thread; errors there are swallowed.
        AsyncWorkerThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                try {
                    Glide.get(FreeVPNApplication.getInstance()).clearDiskCache();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Clears and nulls the reference, which lets setActivity accept a new activity and makes load
     * fail at once.
     */
    public final void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }

    /**
     * No request is started for a missing, finishing or destroyed activity or a null view; an
     * empty or null url hides the view instead. DATA caches the downloaded source data on disk.
     */
    final void loadImage(String url, ImageView imageView) {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (null == activity || activity.isFinishing() || ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (null == imageView) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            try {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(context).load(url).apply(options).into(imageView);
            } catch (Exception e) {
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the color for later inflates and applies it at once if the title view exists; 0 is
     * stored but changes no view.
     */
    public final void setTitleColor(int color) {
        titleColor = color;
        if (titleColor != 0) {
            if (titleText != null) {
                titleText.setTextColor(titleColor);
            }
        }
    }

    public final void load(final AdEventListener listener) {
        // Cleared first so a card reused after destroy accepts ads again. Without an activity the
        // listener gets error code 100 at once and no request is made.
        destroyed = false;
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (null != activity) {
            AdPreloader.preloadAd(activity, adRequestType, new AdEventListener() {
                @Override
                public final void onAdReady(byte adType, final AdController ad) {
                    Activity activity = null;
                    if (NativeAdCard.this.activityRef != null) {
                        activity = NativeAdCard.this.activityRef.get();
                    }
                    // Checked again at callback time so an ad delivered after destroy or after the
                    // activity finished is dropped without touching views.
                    if (null != activity && !activity.isFinishing() && !destroyed) {
                        NativeAdCard.this.ad = null;
                        // bound is reset so bindAd registers the new ad; inflate must run before
                        // bindData and bindAd, which use the views and adContainerView it sets.
                        bound = false;
                        NativeAdCard.this.ad = ad;
                        // Sub type 1 is the one inflate wraps in an app-install ad view.
                        isTemplateAd = ad != null && (ad.getSubType() == 1);
                        NativeAdCard.this.inflate();
                        NativeAdCard.this.bindData(ad);
                        bindAd(ad);
                        AdPreloader.reportAdEvent(NativeAdCard.this.adType, adType);
                        if (listener != null) {
                            listener.onAdReady(adType, ad);
                        }
                    }
                }

                @Override
                public final void onErrorDetail(byte adType, int code, String msg) {
                    Activity activity = null;
                    // The ad is dropped and bound reset even for a destroyed card or a gone
                    // activity; only the report and the listener depend on those checks.
                    NativeAdCard.this.ad = null;
                    bound = false;
                    if (NativeAdCard.this.activityRef != null) {
                        activity = NativeAdCard.this.activityRef.get();
                    }
                    if (null != activity && !activity.isFinishing() && !destroyed) {
                        AdPreloader.reportAdError(NativeAdCard.this.adType, adType, code, msg);
                        if (listener != null) {
                            listener.onErrorDetail(adType, code, msg);
                        }
                    }
                }
            });
        } else {
            listener.onErrorDetail((byte) 0, 100, "vpnbasead no activity");
        }
    }

    final void inflate() {
        // Detaches adView from an earlier wrapper before reuse, since addView below throws for a
        // child that already has a parent.
        removeFromParent(adView);
        coverImage = (ImageView) adView.findViewById(R.id.card_ad_cover_img);
        iconImage = (ImageView) adView.findViewById(R.id.card_ad_icon_img);
        coverMainView = adView.findViewById(R.id.card_ad_cover_img_main);
        titleText = (TextView) adView
                .findViewById(R.id.card_ad_title_txt);

        if (bodyColor != 0) {
            if (bodyText != null) {
                bodyText.setTextColor(bodyColor);
            }
        }
        if (titleColor != 0) {
            if (titleText != null) {
                titleText.setTextColor(titleColor);
            }
        }
        callToActionText = (TextView) adView.findViewById(
                R.id.card_ad_nativeAdCallToAction);
        adChoicesContainer = (FrameLayout) adView
                .findViewById(R.id.fb_ad_choices_container);
        callToActionView = adView
                .findViewById(R.id.card_ad_call_to_action_main);
        BaseAdStrategy baseAd = null;
        if (ad instanceof BaseAdStrategy) {
            baseAd = (BaseAdStrategy) ad;
        }
        // Sub type 1 gets an app-install ad view with an icon, sub type 2 a content ad view
        // without one, and any other sub type uses adView itself as the container.
        if (ad.getSubType() == 1) {
            NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(context);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            nativeAdView.addView(adView, flp);
            // The larger call-to-action area is preferred when the layout has one; the image view
            // likewise prefers the cover container.
            nativeAdView.setCallToActionView(callToActionView != null ? callToActionView
                    : callToActionText);
            nativeAdView.setBodyView(bodyText);
            nativeAdView.setHeadlineView(titleText);
            nativeAdView.setIconView(iconImage);
            nativeAdView.setImageView(coverMainView != null ? coverMainView : coverImage);
            // The platform ad is attached only when the controller is a BaseAdStrategy, whose
            // adInfo is then cast to NativeAdHolder.
            if (baseAd != null) {
                nativeAdView.setNativeAd(((NativeAdHolder) baseAd.adInfo).ad);
            }
            this.adContainerView = nativeAdView;
        } else if (ad.getSubType() == 2) {
            NativeContentAdView nativeAdView = new NativeContentAdView(context);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            nativeAdView.addView(adView, flp);
            nativeAdView.setCallToActionView(callToActionView != null ? callToActionView
                    : callToActionText);
            nativeAdView.setBodyView(bodyText);
            nativeAdView.setHeadlineView(titleText);
            nativeAdView.setImageView(coverMainView != null ? coverMainView : coverImage);
            if (baseAd != null) {
                nativeAdView.setNativeAd(((NativeAdHolder) baseAd.adInfo).ad);
            }
            this.adContainerView = nativeAdView;
        } else {
            this.adContainerView = adView;
        }
    }

    /**
     * Fills title, body and call-to-action text and starts both image loads; a null ad leaves the
     * views as they are.
     */
    final void bindData(AdController ad) {
        if (ad == null) {
            return;
        }
        if (titleText != null) {
            titleText.setText(ad.getTitle());
        }
        if (bodyText != null) {
            bodyText.setText(ad.getDescription());
        }
        loadImage(ad.getImageUrl(), coverImage);
        loadImage(ad.getIconUrl(), iconImage);

        String callToActionStr = ad.getCallToAction();
        if (callToActionText != null) {
            callToActionText.setText(callToActionStr);
            callToActionText.setTypeface(null, Typeface.BOLD);
            callToActionText.setAllCaps(true);
        }
        // Hidden by default; shown only for ad types 2, 3, 4 and 5 whose info is a CachedNativeAd
        // with a NativeAd, and removeAllViews keeps rebinding from stacking choice views.
        if (adChoicesContainer != null) {
            adChoicesContainer.setVisibility(View.GONE);
            boolean needShowFbLabel = ad.getType() == 2
                    || ad.getType() == 5
                    || ad.getType() == 3
                    || ad.getType() == 4;
            if (needShowFbLabel) {
                BaseAdItem baseItem = ad.getAdInfo();
                if (baseItem instanceof CachedNativeAd) {
                    NativeAd nativeAd = ((CachedNativeAd) baseItem).nativeAd;
                    if (nativeAd != null) {
                        adChoicesContainer.setVisibility(View.VISIBLE);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(
                                new com.facebook.ads.AdChoicesView(adContainerView.getContext(),
                                        nativeAd));
                    }
                }
            }
        }
    }

    final void bindAd(AdController ad) {
        // Registers at most once per ad; the runnable sends a card report for card ad type 6 and
        // then runs onShownCallback.
        if (ad == null || bound) {
            return;
        }
        if (this.ad != null) {
            this.ad.onShown();
        }
        ad.registerView(adContainerView, new Runnable() {
            @Override
            public void run() {
                if (adType == 6) {
                    new CardReport((byte) 9, (byte) 2, "").report();
                }
                if (onShownCallback != null) {
                    onShownCallback.run();
                }
            }
        });
        bound = true;
    }
}
