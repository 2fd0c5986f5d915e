package com.cmcm.freevpn.cloud;

import java.io.IOException;

public final class CloudConsts {
    private CloudConsts() {
    }

    /**
     * Thrown by BaseApiClient's interceptor when the cloud answers 401; RxErrorHandlingCallAdapterFactory
     * turns it into a RetrofitException of kind TOKEN_EXPIERD, which starts the token refresh.
     */
    public static final class TokenExpiredException extends IOException {
        public TokenExpiredException() {
            super("token expired");
        }
    }
}
