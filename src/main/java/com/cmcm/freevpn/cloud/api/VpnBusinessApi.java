package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.MissionRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VpnBusinessApi {
    /**
     * The daily check-in; a second one the same day fails with detail code 100.
     */
    @POST("v1/mission/checkin")
    Observable<GainInfo> checkin(@Body MissionRequest request);

    /**
     * A claim after an ad, worth the ad mission's points times the request's multiple; refused
     * with 110 before the interval since the last claim has passed and 111 past the day's limit.
     */
    @POST("v1/mission/ad")
    Observable<GainInfo> ad(@Body MissionRequest request);

    /**
     * Claims a gift; 170 when there is no such gift, 171 when it was claimed already.
     */
    @POST("v1/gift/{gift_id}")
    Observable<GainInfo> gift(@Path("gift_id") int giftId);

    @GET("v1/missions")
    Observable<MissionList> getMissions(@Query("date") String date);

    /**
     * Completes a mission by its id, once a day.
     */
    @POST("v1/mission/registration/{mid}")
    Observable<GainInfo> registration(@Body MissionRequest request, @Path("mid") String missionId);

    /**
     * Redeems a friend's invite code: 120 when no user has it, 121 when it is the user's own, 122
     * when the user has redeemed one already.
     */
    @POST("v1/invite/{invite_code}")
    Observable<GainInfo> invite(@Body MissionRequest request, @Path("invite_code") String inviteCode);
}
