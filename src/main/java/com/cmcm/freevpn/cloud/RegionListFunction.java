/*
 * Ignores its input and fetches the region list with the stored token, or emits an error when none
 * is stored.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class RegionListFunction implements Function<Object, Observable<?>> {
    final VpnCloudApi cloudApi;

    public RegionListFunction(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final Observable<?> apply(Object o) {
        // VpnCloudApi.getRegionList runs this inside flatMap under withTokenRetry, so each retry
        // calls apply again and re-reads the token.
        Token token = PrefManager.getInstance().getToken();
        return null == token ? Observable.error(new RuntimeException())
                             : cloudApi.createService(VpnRegionApi.class,
                                token.getToken())
                                      .getRegionList();
    }
}
