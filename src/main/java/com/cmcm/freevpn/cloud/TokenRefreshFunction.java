/*
 * Handles each error in the retry chain that TokenRetryHandler builds. For a token-expired error
 * it calls refreshToken2 with the stored token, saves any token returned and emits it; that
 * emission makes retryWhen resubscribe to the original request. Any other error is re-emitted as
 * an error, which stops retrying. A failed refresh is rethrown through TokenExpiredErrorFunction.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableOnErrorReturn;
import io.reactivex.Observable;

final class TokenRefreshFunction implements Function<Throwable, Observable<Token>> {
    final TokenRetryHandler retryHandler;

    TokenRefreshFunction(TokenRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    @Override
    public final Observable<Token> apply(Throwable throwable) {
        Observable<Token> result;
        // Only a TOKEN_EXPIERD RetrofitException starts a refresh; any other error is handed back
        // unchanged through Observable.error.
        if (throwable instanceof RetrofitException
                && ((RetrofitException)throwable).getKind()
                    == RetrofitException.Kind.TOKEN_EXPIERD) {
            // Uses the VpnCloudApi singleton rather than retryHandler.cloudApi. A null stored
            // token makes refreshToken2 return an error observable.
            Observable<Token> refreshRequest = VpnCloudApi.getInstance()
                    .refreshToken2(PrefManager.getInstance().getToken());
            TokenExpiredErrorFunction errorFunction = new TokenExpiredErrorFunction(this);
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(errorFunction, "valueSupplier is null");
            // Behaves like refreshRequest.onErrorReturn(errorFunction).doOnNext(saver). The token
            // is saved before it reaches retryWhen, so the resubscribed request reads the new
            // token from PrefManager.
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableOnErrorReturn<Token>(refreshRequest, errorFunction))
                    .doOnNext(new TokenSaveConsumer(this));
        } else {
            result = Observable.error(throwable);
        }

        return result;
    }
}
