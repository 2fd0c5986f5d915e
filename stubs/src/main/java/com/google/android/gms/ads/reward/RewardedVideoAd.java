/*
 * Stand-in for Google Play services ads' RewardedVideoAd, which no registry serves here: loadAd posts
 * onRewardedVideoAdLoaded (or, with ads.nofill, onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL); see
 * stubs.ads.PlaceholderAds). show() plays nothing: for a loaded ad it posts onRewardedVideoAdOpened,
 * onRewardedVideoStarted, onRewarded and onRewardedVideoAdClosed in that order, and the ad is spent.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import stubs.ads.PlaceholderAds;

public final class RewardedVideoAd {
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean noFill = PlaceholderAds.noFill();
        PlaceholderAds.post(() -> {
            loaded = !noFill;
            RewardedVideoAdListener current = listener;
            if (current == null) {
                return;
            }
            if (noFill) {
                current.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                current.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAds.post(() -> {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                current.onRewardedVideoAdOpened();
                current.onRewardedVideoStarted();
                current.onRewarded(new RewardItem());
                current.onRewardedVideoAdClosed();
            }
        });
    }

    /** The placeholder plays nothing, so there is nothing to pause or resume. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
