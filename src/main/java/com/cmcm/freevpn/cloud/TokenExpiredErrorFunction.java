/*
 * Error handler for the token refresh call. Instead of supplying a fallback Token, it throws the
 * failure wrapped by RetrofitException.unexpectedError, so the refresh stream, and with it the
 * retry, ends in an error.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.Token;

import io.reactivex.functions.Function;

final class TokenExpiredErrorFunction implements Function<Throwable, Token> {
    final TokenRefreshFunction refreshFunction;

    TokenExpiredErrorFunction(TokenRefreshFunction refreshFunction) {
        this.refreshFunction = refreshFunction;
    }

    @Override
    public final Token apply(Throwable throwable) {
        throw RetrofitException.unexpectedError(throwable);
    }
}
