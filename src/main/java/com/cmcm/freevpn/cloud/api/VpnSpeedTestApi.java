package com.cmcm.freevpn.cloud.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface VpnSpeedTestApi {
    /**
     * Where the speed test of the region named in the X-Region header uploads to.
     */
    @GET("v1/speedtest/upload")
    Observable<JsonObject> getUploadInfo();
}
