package com.cmcm.freevpn.cloud;

import io.reactivex.b.b;

final class ThrowableIdentityFunction implements b<Throwable, Throwable> {
    final TokenRetryHandler retryHandler;

    ThrowableIdentityFunction(TokenRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /**
     * Returns the error unchanged, so each error reaches the refresh step as is.
     */
    @Override
    public final Throwable a(Throwable throwable) {
        return throwable;
    }
}
