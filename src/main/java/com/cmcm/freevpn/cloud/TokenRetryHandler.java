package com.cmcm.freevpn.cloud;

import io.reactivex.b.f;
import io.reactivex.j;

final class TokenRetryHandler implements f<j<Throwable>, j<?>> {
    final VpnCloudApi cloudApi;

    TokenRetryHandler(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final j<?> apply(j<Throwable> errorObservable) {
        j other = j.c();
        ThrowableIdentityFunction zipper = new ThrowableIdentityFunction(this);
        io.reactivex.internal.a.b.a(other, "other is null");
        // ThrowableIdentityFunction passes each error through unchanged, and TokenRefreshFunction
        // then decides whether the source is retried.
        return j.a(errorObservable, other, zipper)
                .a(new TokenRefreshFunction(this));


    }
}
