/*
 * Ignores its input and fetches the mission list for today's yyyy-MM-dd date, authorised with the
 * stored token. A missing token yields an error. The element type is left open as Observable<?>.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Date;

public final class MissionListFunction implements Function<Object, Observable<?>> {
    final VpnCloudApi cloudApi;
    public MissionListFunction(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final Observable<?> apply(Object o) {
        Token token = PrefManager.getInstance().getToken();
        // Formatted even when the token is missing, although only the request uses it.
        String format = cloudApi.dateFormat.format(new Date());

        return null == token ? Observable.error(new RuntimeException())
                             : cloudApi.createService(VpnBusinessApi.class,
                                token.getToken())
                                      .getMissions(format);
    }
}
