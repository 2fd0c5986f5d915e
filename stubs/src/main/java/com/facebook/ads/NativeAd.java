/*
 * Stand-in for Facebook Audience Network's (4.x API) NativeAd, which no registry serves here: loadAd posts a
 * placeholder ad made from the placement id (title, body, call to action, the placement id as social context, an
 * icon and cover image that are one solid-colour PNG as a data: URL, no star rating; see stubs.ads.PlaceholderAds)
 * and onAdLoaded, or with ads.nofill onError(AdError.NO_FILL). A registered view logs an impression, and its click
 * calls onAdClicked, opening nothing, until the view is unregistered or the ad destroyed.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import stubs.ads.PlaceholderAds;

public final class NativeAd implements Ad {
    private final String placementId;
    private volatile AdListener adListener;
    private String title;
    private String body;
    private String callToAction;
    private String socialContext;
    private Image image;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean noFill = PlaceholderAds.noFill();
        PlaceholderAds.post(() -> {
            if (!noFill) {
                title = PlaceholderAds.title(placementId);
                body = PlaceholderAds.body(placementId);
                callToAction = PlaceholderAds.CALL_TO_ACTION;
                socialContext = placementId;
                image = new Image(PlaceholderAds.imageUrl(PlaceholderAds.color(placementId)));
            }
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (noFill) {
                listener.onError(this, AdError.NO_FILL);
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public Image getAdIcon() {
        return image;
    }

    public Image getAdCoverImage() {
        return image;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(v -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
        PlaceholderAds.post(() -> {
            AdListener listener = adListener;
            if (listener != null && registeredView == view) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class Rating {
        private final double value;
        private final double scale;

        private Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
