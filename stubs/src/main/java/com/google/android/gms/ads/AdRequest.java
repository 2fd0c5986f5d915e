/*
 * Stand-in for Google Play services ads' AdRequest, which no registry serves here: it carries the location a
 * caller sets; the placeholder ads (see stubs.ads.PlaceholderAds) do not depend on it.
 */
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Location location;

    private AdRequest(Builder builder) {
        location = builder.location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
