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

import io.reactivex.b.f;
import io.reactivex.internal.operators.observable.ObservableRetryWhen;
import io.reactivex.j;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.u;

/**
 * Token-guarded calls read the stored token inside apply, so a resubscribe after a token refresh
 * picks up the newly saved one.
 */
public final class VpnCloudApi extends BaseApiClient {
    private static AdStatsCallback<VpnCloudApi> instanceHolder = new AdStatsCallback<VpnCloudApi>() {
        @Override
        protected final VpnCloudApi create() {
            return new VpnCloudApi();
        }
    };

    public static VpnCloudApi getInstance() {
        return instanceHolder.get();
    }

    private static final u JSON_MEDIA_TYPE = u.a("application/json; charset=utf-8");

    /**
     * Day-only date in the default time zone; Locale.ENGLISH keeps the digits ASCII. Shared with
     * the mission and check-in functions.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * A null or empty uuid builds no service and gives j.b of a bare RuntimeException. Not wrapped
     * in withTokenRetry.
     */
    public final j<LoginInfo> loginWithUuid(String Str) {
        j<LoginInfo> loginReq;
        if (TextUtils.isEmpty(Str)) {
            loginReq = j.b(new RuntimeException());
        } else {
            loginReq = this.createService(VpnLoginApi.class)
                    .loginUUId(Str);
        }
        return loginReq;
    }


    /**
     * Sends the current token both as the Bearer header and in the body. A null token makes no
     * request. Not wrapped in withTokenRetry.
     */
    public final j<Token> refreshToken2(Token token) {
        j<Token> loginReq;
        if (null == token) {
            loginReq = j.b(new RuntimeException());
        } else {
            final VpnLoginApi vpnLoginApi = this.createService(VpnLoginApi.class,
                    token.getToken());
            loginReq = vpnLoginApi.refreshToken(token);
        }
        return loginReq;
    }


    public final j<UserInfo> getUserInfo() {


        // The SyncLock.LOCK value is ignored by apply; it only seeds the chain.
        return withTokenRetry(j.b(SyncLock.LOCK).a(new f<Object, j<UserInfo>>() {
            @Override
            public j<UserInfo> apply(Object o) {
                Token t = PrefManager.getInstance().getToken();
                UserInfo userInfo = PrefManager.getInstance().getUserInfo();

                // Needs both the token and the cached user info; either missing fails without a
                // request.
                return null != userInfo &&
                       null != t ? createService(VpnLoginApi.class, t.getToken())
                        .getUser(userInfo.getUid())
                        : j.<UserInfo>b(new RuntimeException());
            }
        }));
    }

    public final j<GainInfo> registerMission(final String missionId) {
        return withTokenRetry(j.b(SyncLock.LOCK).a(new f<Object, j<GainInfo>>() {
            @Override
            public j<GainInfo> apply(Object o) {
                Token token = PrefManager.getInstance().getToken();
                // Formatted on each apply, so a retry sends the date current at that moment.
                String format = dateFormat.format(new Date());
                j<GainInfo> loginReq;
                // A missing token or empty missionId fails before any request is made.
                if (null == token || TextUtils.isEmpty(missionId)) {
                    loginReq = j.b(new RuntimeException());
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

    public final j<GainInfo> claimMultipleGain(final int multiple) {
        return withTokenRetry(j.b(SyncLock.LOCK).a(new f<Object, j<GainInfo>>() {
            @Override
            public j<GainInfo> apply(Object o) {
                Token token = PrefManager.getInstance().getToken();
                String format = dateFormat.format(new Date());
                j<GainInfo> loginReq;
                if (null == token) {
                    loginReq = j.b(new RuntimeException());
                } else {
                    MissionRequest missionRequest = new MissionRequest();
                    missionRequest.setRequestDate(format);
                    // The multiple is sent as given, together with the request date.
                    missionRequest.setMultiple(multiple);
                    loginReq = createService(VpnBusinessApi.class, token.getToken())
                            .ad(missionRequest);
                }
                return loginReq;
            }
        }));
    }

    public final j<OvpnConfig> getRegionConfig2(final String region, final Integer protocol) {
        return withTokenRetry(j.b(SyncLock.LOCK).a(new f<Object, j<OvpnConfig>>() {
            @Override
            public j<OvpnConfig> apply(Object o) {
                Token t = PrefManager.getInstance().getToken();
                return null == t ? j.<OvpnConfig>b(new RuntimeException()) :
                        createService(VpnRegionApi.class, t.getToken())
                        .getRegionConfig(region, protocol);
            }
        }));
    }


    /**
     * Resubscribes tj after a token-expired failure once the token is refreshed; other errors are
     * passed on. See TokenRetryHandler.
     */
    public final <T> j<T> withTokenRetry(j<T> tj) {
        TokenRetryHandler handler = new TokenRetryHandler(this);
        io.reactivex.internal.a.b.a(handler, "handler is null");
        return io.reactivex.d.a_2.a(new ObservableRetryWhen<T>(tj, handler));
    }
}
