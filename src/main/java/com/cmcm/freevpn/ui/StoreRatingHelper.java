package com.cmcm.freevpn.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the app store, where the user rates it.
 */
public final class StoreRatingHelper {
    private final Context context;

    public StoreRatingHelper(Context context) {
        this.context = context;
    }

    /**
     * The store app's page through a market:// link; without a store app, the same page in the
     * browser.
     */
    public final void openStoreRating() {
        String packageName = context.getPackageName();
        try {
            context.startActivity(viewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent viewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The helper is given the application context, so the store opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
