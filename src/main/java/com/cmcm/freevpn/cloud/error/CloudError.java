package com.cmcm.freevpn.cloud.error;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of a failed cloud call. detail carries the code the app tells apart, e.g. 3 for a
 * wrong device clock, 100 for a second check-in the same day, 110/111 for refused ad claims,
 * 120-122 for refused invite codes, 170/171 for gifts; it is absent when the status says all.
 */
public class CloudError {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("detail")
    private DetailError detailError;

    public String getMessage() {
        return message;
    }

    public DetailError getDetailError() {
        return detailError;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class DetailError {
        @Expose
        @SerializedName("code")
        private Integer code;

        @Expose
        @SerializedName("message")
        private String message;

        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
