package com.cmcm.freevpn;

import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.f;

import java.io.File;

public final class AppRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {
    private AppRequestBuilder<TranscodeType> applyOptions(f options) {
        // The cast keeps chained calls typed as AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    protected final h c() {
        // Builds a File-typed copy of this builder and applies a to it, keeping the copy an
        // AppRequestBuilder.
        return new AppRequestBuilder<>(File.class, this).applyOptions(a);
    }

    @Override
    public final Object clone() {
        return (AppRequestBuilder) super.a();
    }

    @Override
    public final h a(f options) {
        return applyOptions(options);
    }

    private AppRequestBuilder(Class<TranscodeType> cls, h<?> other) {
        super(cls, other);
    }

    AppRequestBuilder(com.bumptech.glide.e_2 glide, i requestManager, Class<TranscodeType> cls) {
        super(glide, requestManager, cls);
    }
}
