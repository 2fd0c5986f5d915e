/*
 * Zip combiner for TokenRetryHandler. It returns the error unchanged and drops the attempt number,
 * which only limits how many errors pass through.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.functions.BiFunction;

final class ThrowableIdentityFunction implements BiFunction<Throwable, Integer, Throwable> {
    final TokenRetryHandler retryHandler;

    ThrowableIdentityFunction(TokenRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    @Override
    public final Throwable apply(Throwable throwable, Integer attempt) {
        return throwable;
    }
}
