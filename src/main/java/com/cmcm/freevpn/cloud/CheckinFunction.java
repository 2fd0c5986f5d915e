/*
 * Ignores its input and sends a check-in request dated today in yyyy-MM-dd form, using
 * VpnCloudApi's shared formatter and authorised with the token stored in PrefManager. With no
 * stored token it returns an error observable and makes no network call.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Date;

public final class CheckinFunction implements Function<Object, Observable<GainInfo>> {
    final VpnCloudApi cloudApi;

    public CheckinFunction(VpnCloudApi cloudApi) {
        this.cloudApi = cloudApi;
    }

    @Override
    public final Observable<GainInfo> apply(Object o) {
        Token token = PrefManager.getInstance().getToken();
        // The date is formatted on every apply, so a stream that resubscribes after midnight sends
        // the new day.
        String format = cloudApi.dateFormat.format(new Date());
        Observable<GainInfo> reduceQuota;
            if (null == token) {
                // A bare RuntimeException with no message, the same failure the other request
                // functions use for a missing token.
                reduceQuota = Observable.error(new RuntimeException());
            } else {
                final MissionRequest quotaRequest = new MissionRequest();
                quotaRequest.setRequestDate(format);
                reduceQuota = cloudApi.createService(VpnBusinessApi.class, token.getToken())
                        .checkin(quotaRequest);
            }


            return reduceQuota;
    }
}
