/*
 * RequestOptions subclass whose apply and clone return AppRequestOptions, so AppRequestManager and
 * AppRequestBuilder can keep options of this type.
 */
package com.cmcm.freevpn;

import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final RequestOptions apply(RequestOptions options) {
        // Delegates to applyOptions so callers of the base method get the same subclass result.
        return applyOptions(options);
    }

    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
