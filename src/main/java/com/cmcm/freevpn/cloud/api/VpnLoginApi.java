package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VpnLoginApi {
    /**
     * Logs the device in by its id; the first login of a device makes its user.
     */
    @FormUrlEncoded
    @POST("v1/login/uuid")
    Observable<LoginInfo> loginUUId(@Field("uuid") String uuid);

    /**
     * Trades the refresh token in the body for a new token pair; answered even when the Bearer
     * token has expired.
     */
    @POST("v1/token/refresh")
    Observable<Token> refreshToken(@Body Token token);

    @GET("v1/user/{uid}")
    Observable<UserInfo> getUser(@Path("uid") String uid);

    /**
     * Spends the request's quota of the user's points.
     */
    @POST("v1/user/quota/delete")
    Observable<SimpleUserInfo> deleteQuota(@Body QuotaRequest request);
}
