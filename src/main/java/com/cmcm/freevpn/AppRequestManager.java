package com.cmcm.freevpn;

import com.bumptech.glide.c.m;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.f;

public final class AppRequestManager extends i {
    public AppRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.c.h connectivityMonitor, m requestTracker) {
        super(glide, connectivityMonitor, requestTracker);
    }

    @Override
    protected final void a(f options) {
        // Other option types are wrapped first, so only AppRequestOptions ever reach the base
        // class from here.
        if (options instanceof AppRequestOptions) {
            super.a(options);
        } else {
            super.a(new AppRequestOptions().applyOptions(options));
        }
    }

    @Override
    public final h a(Class cls) {
        // Every builder this manager creates is an AppRequestBuilder.
        return new AppRequestBuilder(this.a, this, cls);
    }
}
