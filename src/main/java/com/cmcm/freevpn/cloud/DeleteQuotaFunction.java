/*
 * Ignores its input and asks the login service to delete the fixed quota for the user of the
 * stored token. With no stored token it emits a bare RuntimeException and sends nothing.
 */
package com.cmcm.freevpn.cloud;

import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefManager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

final public class DeleteQuotaFunction implements Function<Object, Observable<SimpleUserInfo>>  {
	final Integer quota;
	final VpnCloudApi cloudApi;

	public DeleteQuotaFunction(VpnCloudApi cloudApi, Integer quota) {
		this.cloudApi = cloudApi;
		// Boxed and possibly null; it is copied into the request as is, with no range check.
		this.quota = quota;
	}

	@Override
	public final Observable<SimpleUserInfo> apply(Object o) {
		Token token = PrefManager.getInstance().getToken();

		Observable<SimpleUserInfo> reduceQuota;
		if (null == token) {
			reduceQuota = Observable.error(new RuntimeException());
		} else {
			final QuotaRequest quotaRequest = new QuotaRequest();
			quotaRequest.setQuota(quota);
			reduceQuota = cloudApi.createService(VpnLoginApi.class, token.getToken())
			           .deleteQuota(quotaRequest);
		}


		return reduceQuota;
	}
}
