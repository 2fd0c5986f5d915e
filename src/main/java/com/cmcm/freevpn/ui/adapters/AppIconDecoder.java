/*
 * Glide decoder that turns a ConnectNode into its app's icon by passing the node's packageName to
 * PackageUtils.getAppIcon, and returns null when no icon comes back.
 */
package com.cmcm.freevpn.ui.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.cmcm.freevpn.util.PackageUtils;

@SuppressWarnings("unused")
public final class AppIconDecoder implements com.bumptech.glide.load.ResourceDecoder {
    public AppIconDecoder() {
    }

    @Override
    public final boolean handles(Object source, com.bumptech.glide.load.Options options) {
        // Claims every source, but decode casts it to ConnectNode, so other model types fail with
        // ClassCastException.
        return true;
    }

    @Override
    public final Resource decode(Object source, int width, int height, com.bumptech.glide.load.Options options) {
        Drawable drawable = PackageUtils.getAppIcon(((ConnectNode) source).packageName);
        return drawable == null ? null : new com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable>(drawable) {
            // Nothing is returned to a pool on recycle.
            @Override
            public final void recycle() {
            }

            @Override
            public final int getSize() {
                // The size feeds Glide's memory-cache accounting: a bitmap drawable counts its
                // bitmap's byte size, and any other drawable counts as 1.
                return drawable instanceof BitmapDrawable ? com.bumptech.glide.util.Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap()) : 1;
            }

            @Override
            public final Class<Drawable> getResourceClass() {
                return Drawable.class;
            }
        };
    }
}
