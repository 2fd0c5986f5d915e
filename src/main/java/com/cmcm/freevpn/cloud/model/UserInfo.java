package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user as the cloud keeps it: UserInfoV1WithoutSignin plus the daily sign-in record.
 */
public class UserInfo extends UserInfoV1WithoutSignin {
    /**
     * Consecutive days signed in, today included.
     */
    @Expose
    @SerializedName("signin_days")
    private int signinDays;

    /**
     * The day of the last sign-in, yyyy-MM-dd; empty before the first.
     */
    @Expose
    @SerializedName("last_signin_date")
    private String lastSigninDate;

    public int getSigninDays() {
        return signinDays;
    }

    public String getLastSigninDate() {
        return lastSigninDate;
    }
}
