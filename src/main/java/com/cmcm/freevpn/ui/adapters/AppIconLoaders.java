package com.cmcm.freevpn.ui.adapters;

import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.b.v;

@SuppressWarnings("unused")
public final class AppIconLoaders {

    /**
     * Model and data types are both ConnectNode, matching AppIconDecoder, which casts its source
     * to ConnectNode.
     */
    public static final class AppIconLoaderFactory implements o<ConnectNode, ConnectNode> {

        @Override
        public final n<ConnectNode, ConnectNode> a(r multiFactory) {
            return new v<>();
        }
    }
}
