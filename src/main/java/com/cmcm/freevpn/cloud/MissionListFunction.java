package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.b.f;
import io.reactivex.j;

import java.util.Date;

public final class MissionListFunction implements f<Object, j<?>> {
    final VpnCloudApi cloudApi;
    public MissionListFunction(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final j<?> apply(Object o) {
        Token token = PrefManager.getInstance().getToken();
        // Missions are requested for the current yyyy-MM-dd date, computed on each apply with the
        // shared dateFormat.
        String format = cloudApi.dateFormat.format(new Date());

        // No stored token: fails without building a service.
        return null == token ? j.b(new RuntimeException())
                             : cloudApi.createService(VpnBusinessApi.class,
                                token.getToken())
                                      .getMissions(format);
    }
}
