package com.cmcm.freevpn;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Registry;
import com.cmcm.freevpn.ui.adapters.AppIconDecoder;
import com.cmcm.freevpn.ui.adapters.AppIconLoaders;
import com.cmcm.freevpn.ui.adapters.ConnectNode;

public class FreeVPNAppGlideModule extends com.bumptech.glide.d.a_2 {
    @Override
    public final void a(Context context, com.bumptech.glide.e_2 glide, Registry glideRegistry) {
        // Registers a loader from ConnectNode to itself, then a decoder from ConnectNode to
        // Drawable; loading a ConnectNode needs both.
        glideRegistry.a(ConnectNode.class, ConnectNode.class, new AppIconLoaders.AppIconLoaderFactory());
        glideRegistry.a(ConnectNode.class, Drawable.class, new AppIconDecoder());
    }

    @Override
    public final boolean c() {
        return false;
    }
}
