package com.cmcm.freevpn;

import com.bumptech.glide.request.f;

public final class AppRequestOptions extends f implements Cloneable {
    @Override
    public final f a(f options) {
        return applyOptions(options);
    }

    public final AppRequestOptions applyOptions(f options) {
        // The cast assumes the base returns an AppRequestOptions and throws ClassCastException
        // otherwise.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final Object clone() {
        return (AppRequestOptions) super.a();
    }
}
