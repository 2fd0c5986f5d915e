package com.cmcm.freevpn.cloud;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

final class TokenRetryHandler implements Function<Observable<Throwable>, Observable<?>> {
    final VpnCloudApi cloudApi;

    TokenRetryHandler(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final Observable<?> apply(Observable<Throwable> errorObservable) {
        Observable<Integer> other = Observable.range(1, 3);
        ThrowableIdentityFunction zipper = new ThrowableIdentityFunction(this);
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(other, "other is null");
        // ThrowableIdentityFunction passes each of the first three errors through unchanged, and
        // TokenRefreshFunction then decides whether the source is retried.
        return Observable.zip(errorObservable, other, zipper)
                .flatMap(new TokenRefreshFunction(this));


    }
}
