package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.b.f;
import io.reactivex.internal.operators.observable.l;
import io.reactivex.j;

final class TokenRefreshFunction implements f<Throwable, j<Token>> {
    final TokenRetryHandler retryHandler;

    TokenRefreshFunction(TokenRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    @Override
    public final j<Token> apply(Throwable throwable) {
        j<Token> result;
        // Only a TOKEN_EXPIERD RetrofitException starts a refresh; any other error is handed back
        // unchanged through j.b.
        if (throwable instanceof RetrofitException
                && ((RetrofitException)throwable).getKind()
                    == RetrofitException.Kind.TOKEN_EXPIERD) {
            // The refresh uses the stored token. A failed refresh becomes unexpectedError, and a
            // successful one is saved before the retry.
            j<Token> refreshRequest = VpnCloudApi.getInstance()
                    .refreshToken2(PrefManager.getInstance().getToken());
            TokenExpiredErrorFunction errorFunction = new TokenExpiredErrorFunction(this);
            io.reactivex.internal.a.b.a(errorFunction, "valueSupplier is null");
            result = io.reactivex.d.a_2.a(new l(refreshRequest, errorFunction))
                    .b(new TokenSaveConsumer(this));
        } else {
            result = j.b(throwable);
        }

        return result;
    }
}
