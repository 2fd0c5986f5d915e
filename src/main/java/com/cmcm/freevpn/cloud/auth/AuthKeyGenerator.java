package com.cmcm.freevpn.cloud.auth;

import com.cmcm.freevpn.util.HmacSigner;

/**
 * Signs a request for the X-AuthKey header: an HMAC-SHA1 (hex) over the request time, the path
 * and the body, keyed with the token, or with the request time while there is no token yet.
 */
public final class AuthKeyGenerator {
    private AuthKeyGenerator() {
    }

    public static String generate(String requestTime, String path, String body, String token) {
        String data = requestTime + "\n" + path + "\n" + (body == null ? "" : body);
        String key = token == null || token.isEmpty() ? requestTime : token;
        try {
            return HmacSigner.sign(data, key);
        } catch (Exception e) {
            return "";
        }
    }
}
