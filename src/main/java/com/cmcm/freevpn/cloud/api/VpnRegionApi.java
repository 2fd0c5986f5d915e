/*
 * Retrofit declarations for the region list and for one region's OpenVPN config.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VpnRegionApi {
    @GET("v1/regions")
    Observable<OvpnRegionList> getRegionList();

    /**
     * protocol is a boxed Integer; Retrofit leaves a null query value out of the URL.
     */
    @GET("v1/region/config")
    Observable<OvpnConfig> getRegionConfig(@Query("region") String region, @Query("protocol") Integer protocol);
}
