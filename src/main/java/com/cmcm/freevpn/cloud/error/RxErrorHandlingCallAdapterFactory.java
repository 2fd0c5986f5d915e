/*
 * Wraps Retrofit's stock RxJava2 call adapter, so that every Observable a service method returns
 * sends its error through asRetrofitException before subscribers see it. get asks the stock
 * factory for an adapter and wraps whatever it finds. adapt lets the stock adapter build the
 * stream and then attaches onErrorResumeNext. Results that are not Observables, such as Single or
 * Flowable, pass through unchanged, so their errors keep the library's own exception types.
 */
package com.cmcm.freevpn.cloud.error;

import com.cmcm.freevpn.cloud.CloudConsts;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava2CallAdapterFactory whose Observables fail with a RetrofitException in place of the
 * library's exceptions, so callers can tell HTTP, network, token-expired and other failures
 * apart.
 */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory original;

    private RxErrorHandlingCallAdapterFactory() {
        original = RxJava2CallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        // A null from the stock factory means the return type is not an Rx type. Returning null
        // lets Retrofit try its next factory.
        return wrapped == null ? null : new RxCallAdapterWrapper<>(retrofit, wrapped);
    }

    private static final class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<R, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            if (!(result instanceof Observable)) {
                return result;
            }
            @SuppressWarnings("unchecked")
            Observable<Object> observable = (Observable<Object>) result;
            return observable.onErrorResumeNext(
                    new Function<Throwable, ObservableSource<Object>>() {
                        @Override
                        public ObservableSource<Object> apply(Throwable throwable) {
                            return Observable.error(asRetrofitException(throwable));
                        }
                    });
        }

        /**
         * The order of the checks matters. TokenExpiredException is an IOException, so testing for
         * it after IOException would report a 401 as a network failure. An exception that is
         * already a RetrofitException comes back unchanged, so it is never nested inside another.
         */
        private RetrofitException asRetrofitException(Throwable throwable) {
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            if (throwable instanceof CloudConsts.TokenExpiredException) {
                return RetrofitException.tokenExpiredError((IOException) throwable);
            }
            if (throwable instanceof HttpException) {
                // Only HTTP errors carry the Retrofit instance, because getErrorBodyAs needs it to
                // convert the error body.
                return RetrofitException.httpError(((HttpException) throwable).response(), retrofit);
            }
            if (throwable instanceof IOException) {
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
