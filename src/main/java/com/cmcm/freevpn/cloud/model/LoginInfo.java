/*
 * A Gson model of the device-login answer. Deserialization fills its fields, and callers only read
 * them through getters.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a device login: the user, a fresh token pair, and whether the device was new.
 */
public class LoginInfo {
    /**
     * The object fields stay null when their key is absent from the JSON.
     */
    @Expose
    @SerializedName("user_info")
    private UserInfo userInfo;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * This field is primitive, so a missing new_user key reads as false.
     */
    @Expose
    @SerializedName("new_user")
    private boolean newUser;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean getNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
