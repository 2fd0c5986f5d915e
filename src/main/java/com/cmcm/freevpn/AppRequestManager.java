/*
 * RequestManager that makes every builder it hands out an AppRequestBuilder and every options
 * object it stores an AppRequestOptions. This keeps both of this app's types through Glide's
 * request chain.
 */
package com.cmcm.freevpn;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
    private final android.content.Context context;

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, android.content.Context context) {
        super(glide, lifecycle, treeNode, context);
        this.context = context;
    }

    @Override
    protected final void setRequestOptions(RequestOptions options) {
        // Options already of the subclass are stored as given. Any other options are applied onto
        // a new AppRequestOptions, and that object is stored instead.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(options));
        }
    }

    @Override
    public final RequestBuilder as(Class cls) {
        return new AppRequestBuilder(this.glide, this, cls, context);
    }
}
