/*
 * Singleton client for the VPN cloud. Each call builds a Retrofit service through BaseApiClient
 * and returns an Observable that does nothing until subscribed. Calls that need a token start from
 * Observable.just(SyncLock.LOCK) and flatMap into a function that reads the stored token, and
 * sometimes the user info, when it runs. A resubscription therefore sees a token saved by a
 * refresh. withTokenRetry wraps those calls so that a token-expired error triggers a refresh and a
 * retry. A missing token or input fails with a bare RuntimeException before any request.
 */
package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.SyncLock;
import com.cmsecurity.essential.util.AdStatsCallback;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableRetryWhen;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;

public final class VpnCloudApi extends BaseApiClient {
    /**
     * getInstance delegates to this holder, whose create() constructs the VpnCloudApi. How often
     * create() runs and how it is synchronised depend on AdStatsCallback.
     */
    private static AdStatsCallback<VpnCloudApi> instanceHolder = new AdStatsCallback<VpnCloudApi>() {
        @Override
        protected final VpnCloudApi create() {
            return new VpnCloudApi();
        }
    };

    public static VpnCloudApi getInstance() {
        return instanceHolder.get();
    }

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by the mission, check-in, claim and invite requests in this package. It writes
     * zero-padded year-month-day strings, and Locale.ENGLISH keeps the digits and format the same
     * on every device locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * A null or empty uuid builds no service and gives Observable.error of a bare RuntimeException.
     * Not wrapped in withTokenRetry.
     */
    public final Observable<LoginInfo> loginWithUuid(String Str) {
        Observable<LoginInfo> loginReq;
        if (TextUtils.isEmpty(Str)) {
            loginReq = Observable.error(new RuntimeException());
        } else {
            // Built without a token, so no Authorization header is sent and the auth key is
            // computed with a null token.
            loginReq = this.createService(VpnLoginApi.class)
                    .loginUUId(Str);
        }
        return loginReq;
    }


    /**
     * Called by TokenRefreshFunction while retrying, and not itself wrapped in withTokenRetry. It
     * is authorised with the current token and passes the same Token object to refreshToken. A
     * null token gives an error without a request.
     */
    public final Observable<Token> refreshToken2(Token token) {
        Observable<Token> loginReq;
        if (null == token) {
            loginReq = Observable.error(new RuntimeException());
        } else {
            final VpnLoginApi vpnLoginApi = this.createService(VpnLoginApi.class,
                    token.getToken());
            loginReq = vpnLoginApi.refreshToken(token);
        }
        return loginReq;
    }


    public final Observable<UserInfo> getUserInfo() {


        // SyncLock.LOCK is only a trigger value. Doing the work inside flatMap means the token and
        // user info are read on each subscription, including the resubscriptions made by
        // withTokenRetry.
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new Function<Object, Observable<UserInfo>>() {
            @Override
            public Observable<UserInfo> apply(Object o) {
                Token t = PrefManager.getInstance().getToken();
                UserInfo userInfo = PrefManager.getInstance().getUserInfo();

                // Needs both the stored user info, which supplies the uid, and the stored token;
                // if either is missing it returns an error with no request.
                return null != userInfo &&
                       null != t ? createService(VpnLoginApi.class, t.getToken())
                        .getUser(userInfo.getUid())
                        : Observable.<UserInfo>error(new RuntimeException());
            }
        }));
    }

    public final Observable<GainInfo> registerMission(final String missionId) {
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new Function<Object, Observable<GainInfo>>() {
            @Override
            public Observable<GainInfo> apply(Object o) {
                Token token = PrefManager.getInstance().getToken();
                String format = dateFormat.format(new Date());
                Observable<GainInfo> loginReq;
                // A null or empty missionId fails the same way as a missing token, before any
                // service is built.
                if (null == token || TextUtils.isEmpty(missionId)) {
                    loginReq = Observable.error(new RuntimeException());
                } else {
                    MissionRequest missionRequest = new MissionRequest();
                    missionRequest.setRequestDate(format);
                    loginReq = createService(VpnBusinessApi.class, token.getToken())
                            .registration(missionRequest, missionId);
                }
                return loginReq;
            }
        }));
    }

    public final Observable<GainInfo> claimMultipleGain(final int multiple) {
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new Function<Object, Observable<GainInfo>>() {
            @Override
            public Observable<GainInfo> apply(Object o) {
                Token token = PrefManager.getInstance().getToken();
                String format = dateFormat.format(new Date());
                Observable<GainInfo> loginReq;
                if (null == token) {
                    loginReq = Observable.error(new RuntimeException());
                } else {
                    MissionRequest missionRequest = new MissionRequest();
                    missionRequest.setRequestDate(format);
                    // The multiplier is sent without validation, so zero or negative values reach
                    // the server as they are.
                    missionRequest.setMultiple(multiple);
                    loginReq = createService(VpnBusinessApi.class, token.getToken())
                            .ad(missionRequest);
                }
                return loginReq;
            }
        }));
    }

    /**
     * region and protocol are passed through unchanged; protocol is a boxed Integer and may be
     * null.
     */
    public final Observable<OvpnConfig> getRegionConfig2(final String region, final Integer protocol) {
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new Function<Object, Observable<OvpnConfig>>() {
            @Override
            public Observable<OvpnConfig> apply(Object o) {
                Token t = PrefManager.getInstance().getToken();
                return null == t ? Observable.<OvpnConfig>error(new RuntimeException()) :
                        createService(VpnRegionApi.class, t.getToken())
                        .getRegionConfig(region, protocol);
            }
        }));
    }

    public final Observable<?> getRegionList() {
        // Uses the same deferred pattern as the other calls, with the request logic in
        // RegionListFunction.
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new RegionListFunction(this)));
    }

    /**
     * Redeems an invite code for the current user, sent with today's date; a missing token or an
     * empty code fails without a request.
     */
    public final Observable<GainInfo> validateInviteCode(final String inviteCode) {
        return withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new Function<Object, Observable<GainInfo>>() {
            @Override
            public Observable<GainInfo> apply(Object o) {
                Token token = PrefManager.getInstance().getToken();
                if (null == token || TextUtils.isEmpty(inviteCode)) {
                    return Observable.error(new RuntimeException());
                }
                MissionRequest missionRequest = new MissionRequest();
                missionRequest.setRequestDate(dateFormat.format(new Date()));
                return createService(VpnBusinessApi.class, token.getToken())
                        .invite(missionRequest, inviteCode);
            }
        }));
    }

    /**
     * Same as tj.retryWhen(new TokenRetryHandler(this)). The zip with range(1, 3) lets at most
     * three errors reach the refresh step. For a token-expired error the token is refreshed, saved
     * and emitted, and tj is subscribed again. Any other error, or a failed refresh, ends the
     * stream with an error. Because tj reads PrefManager when subscribed, the retried request
     * carries the new token.
     */
    public final <T> Observable<T> withTokenRetry(Observable<T> tj) {
        TokenRetryHandler handler = new TokenRetryHandler(this);
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(handler, "handler is null");
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableRetryWhen<T>(tj, handler));
    }
}
