/*
 * Ignores its input and requests speed-test upload info, authorised with the stored token. The
 * region is passed to createService, which sends it as X-Region only when it is non-empty. A
 * missing token gives an error observable.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnSpeedTestApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class SpeedTestUploadFunction implements Function<Object, Observable<?>> {
    final VpnCloudApi cloudApi;
    final String region;

    public SpeedTestUploadFunction(VpnCloudApi cloudApi, String region) {
        this.cloudApi = cloudApi;
        this.region = region;
    }

    @Override
    public final Observable<?> apply(Object o) {
        Token token = PrefManager.getInstance().getToken();
        return null == token ? Observable.error(new RuntimeException())
                             : cloudApi.createService(VpnSpeedTestApi.class,
                        token.getToken(),
                        region)
                        .getUploadInfo();
    }
}
