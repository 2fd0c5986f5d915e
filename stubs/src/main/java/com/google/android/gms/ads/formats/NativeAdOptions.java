/*
 * Stand-in for Google Play services ads' NativeAdOptions, which no registry serves here: the options a native ad
 * request is built with. Every placeholder ad (see stubs.ads.PlaceholderAds) carries both an image URL and a
 * drawable, whatever they say.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private final boolean returnUrlsForImageAssets;
    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        private boolean returnUrlsForImageAssets;
        private int imageOrientation;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
