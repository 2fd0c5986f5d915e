/*
 * Ignores its input and claims a gift of the fixed amount through the business service. The
 * request is authorised with the token read from PrefManager when apply runs. A missing token
 * yields an error observable instead of a request.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

final public class GiftClaimFunction implements Function<Object, Observable<GainInfo>> {
    final VpnCloudApi cloudApi;
    final int amount;

    public GiftClaimFunction(VpnCloudApi cloudApi, int amount) {
        this.cloudApi = cloudApi;
        this.amount = amount;
    }

    @Override
    public final Observable<GainInfo> apply(Object o) {
        // Read on each apply rather than at construction, so a resubscribed stream picks up a
        // token saved in the meantime.
        Token token = PrefManager.getInstance().getToken();

        return null == token ? Observable.<GainInfo>error(new RuntimeException())
                             : cloudApi.createService(VpnBusinessApi.class,
                        token.getToken())
                        .gift(amount);

            }
}
