/*
 * Stand-in for Google Play services ads' RewardItem, which no registry serves here: the reward RewardedVideoAd
 * grants when a shown ad closes. The app's listener only receives it.
 */
package com.google.android.gms.ads.reward;

public final class RewardItem {
    RewardItem() {
    }
}
