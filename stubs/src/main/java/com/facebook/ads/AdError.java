/*
 * Stand-in for Facebook Audience Network's (4.x API) AdError, which no registry serves here: the error a load or
 * show reports, by its code.
 */
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError(1001);
    public static final AdError INTERNAL_ERROR = new AdError(2001);

    private final int errorCode;

    private AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
