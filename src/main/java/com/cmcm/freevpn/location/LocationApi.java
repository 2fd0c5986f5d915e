package com.cmcm.freevpn.location;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocationApi {
    /**
     * Where the cloud places the calling client.
     */
    @GET("v1/client/info")
    Call<LocationInfo> fetchClientInfo();
}
