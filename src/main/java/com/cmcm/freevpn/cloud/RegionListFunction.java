package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.b.f;
import io.reactivex.j;

/**
 * Uses the token stored at apply time; a missing token gives a bare RuntimeException and no
 * request.
 */
public final class RegionListFunction implements f<Object, j<?>> {
    final VpnCloudApi cloudApi;

    public RegionListFunction(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final j<?> apply(Object o) {
        Token token = PrefManager.getInstance().getToken();
        return null == token ? j.b(new RuntimeException())
                             : cloudApi.createService(VpnRegionApi.class,
                                token.getToken())
                                      .getRegionList();
    }
}
