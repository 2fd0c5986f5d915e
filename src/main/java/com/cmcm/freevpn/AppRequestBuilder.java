/*
 * Subclass of Glide's RequestBuilder that keeps chained calls typed as AppRequestBuilder. apply
 * and clone hand back this class, and the download-only request is built as one too.
 * AppRequestManager.as creates instances through the package-private constructor.
 */
package com.cmcm.freevpn;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Calls the superclass apply and casts the result back. apply below delegates here, and using
     * super keeps the two methods from calling each other.
     */
    private AppRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    protected final RequestBuilder getDownloadOnlyRequest() {
        // Copies this builder's settings into a File-typed builder, then applies Glide's
        // download-only options to it.
        return new AppRequestBuilder<>(File.class, this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public final RequestBuilder<TranscodeType> apply(RequestOptions options) {
        return applyOptions(options);
    }

    private AppRequestBuilder(Class<TranscodeType> cls, RequestBuilder<?> other) {
        super(cls, other);
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, android.content.Context context) {
        super(glide, requestManager, cls, context);
    }
}
