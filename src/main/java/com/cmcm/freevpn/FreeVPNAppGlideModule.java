/*
 * Teaches Glide to load ConnectNode models into Drawables. A model loader passes the ConnectNode
 * through as its own data, and AppIconDecoder turns it into a Drawable. Manifest module parsing is
 * turned off, so Glide uses only modules declared in code.
 */
package com.cmcm.freevpn;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Registry;
import com.cmcm.freevpn.ui.adapters.AppIconDecoder;
import com.cmcm.freevpn.ui.adapters.AppIconLoaders;
import com.cmcm.freevpn.ui.adapters.ConnectNode;

public class FreeVPNAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public final void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry glideRegistry) {
        // append places these handlers after any already registered for the same model and data
        // types.
        glideRegistry.append(ConnectNode.class, ConnectNode.class, new AppIconLoaders.AppIconLoaderFactory());
        glideRegistry.append(ConnectNode.class, Drawable.class, new AppIconDecoder());
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;
    }
}
