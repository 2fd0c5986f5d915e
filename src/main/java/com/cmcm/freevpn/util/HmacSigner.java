package com.cmcm.freevpn.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

    private static byte[] EMPTY_BYTES = new byte[0];

    public static String sign(String data, String secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // get an hmac_sha1 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");

        // get an hmac_sha1 Mac instance and initialize with the signing key
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        // compute the hmac on input data bytes
        byte[] rawHmac = mac.doFinal(data.getBytes());

        // format the hmac bytes
        return formatBytes(rawHmac);
    }


    private static String formatBytes(byte[] bytes) {
        String result = null;
        Formatter formatter = null;
        try {
            formatter = new Formatter();
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
            result = formatter.toString();
        } catch (Exception e) {
        } finally {
            if (formatter != null) {
                formatter.close();
            }
        }

        return result;
    }

}
