package com.cmcm.freevpn.cloud.error;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every failure of a cloud call, sorted by kind: an HTTP error answer (with its response and
 * error body), a network failure, an expired token (HTTP 401), or anything else.
 */
public class RetrofitException extends RuntimeException {
    public enum Kind {
        HTTP,
        NETWORK,
        TOKEN_EXPIERD,
        UNEXPECTED
    }

    private final Kind kind;
    private final Response<?> response;
    private final Retrofit retrofit;
    private String errorBody;

    RetrofitException(String message, Response<?> response, Kind kind, Throwable cause, Retrofit retrofit) {
        super(message, cause);
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(Response<?> response, Retrofit retrofit) {
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, response, Kind.HTTP, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.NETWORK, exception, null);
    }

    public static RetrofitException tokenExpiredError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.TOKEN_EXPIERD, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.UNEXPECTED, exception, null);
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The HTTP response, for kind HTTP; null otherwise.
     */
    public Response<?> getResponse() {
        return response;
    }

    /**
     * The error body converted to type, or null when there is none or it does not parse. The body
     * is read once and kept, so this may be called again.
     */
    public synchronized <T> T getErrorBodyAs(Class<T> type) {
        if (response == null || retrofit == null) {
            return null;
        }
        try {
            if (errorBody == null) {
                ResponseBody body = response.errorBody();
                if (body == null) {
                    return null;
                }
                errorBody = body.string();
            }
            Converter<ResponseBody, T> converter =
                    retrofit.responseBodyConverter(type, new Annotation[0]);
            return converter.convert(ResponseBody.create(null, errorBody));
        } catch (Exception e) {
            return null;
        }
    }
}
