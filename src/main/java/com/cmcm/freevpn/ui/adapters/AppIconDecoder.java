package com.cmcm.freevpn.ui.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.q;
import com.cmcm.freevpn.util.PackageUtils;

/**
 * Produces a ConnectNode's app icon as a drawable resource.
 */
@SuppressWarnings("unused")
public final class AppIconDecoder implements com.bumptech.glide.load.f {
    public AppIconDecoder() {
    }

    @Override
    public final boolean a(Object source, com.bumptech.glide.load.e options) {
        // Accepts every source, so any source reaching this decoder must be a ConnectNode or the
        // cast below fails.
        return true;
    }

    @Override
    public final q a(Object source, int width, int height, com.bumptech.glide.load.e options) {
        Drawable drawable = PackageUtils.getAppIcon(((ConnectNode) source).packageName);
        // A package without an icon gives null, meaning no resource.
        return drawable == null ? null : new com.bumptech.glide.load.resource.b.a_2<Drawable>(drawable) {
            @Override
            public final void d() {
            }

            @Override
            public final int c() {
                // Drawables that are not bitmaps count as size 1.
                return a instanceof BitmapDrawable ? com.bumptech.glide.g.i.a(((BitmapDrawable) a).getBitmap()) : 1;
            }

            @Override
            public final Class<Drawable> a() {
                return Drawable.class;
            }
        };
    }
}
