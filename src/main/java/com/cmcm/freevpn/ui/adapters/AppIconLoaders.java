/*
 * Supplies a Glide model-loader factory for ConnectNode models whose loader hands the node through
 * unchanged, so the decoding step receives the ConnectNode itself.
 */
package com.cmcm.freevpn.ui.adapters;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;

@SuppressWarnings("unused")
public final class AppIconLoaders {

    public static final class AppIconLoaderFactory implements ModelLoaderFactory<ConnectNode, ConnectNode> {

        @Override
        public final ModelLoader<ConnectNode, ConnectNode> build(MultiModelLoaderFactory multiFactory) {
            return new UnitModelLoader<>();
        }

        /**
         * Nothing to release, since the loaders hold no resources.
         */
        @Override
        public final void teardown() {
        }
    }
}
