/*
 * Implements the VPN and region interfaces on top of the bundled OpenVPN library, and relays its
 * log, traffic and state events to one app listener of each kind. bindVpnService binds to
 * OpenVPNService and keeps the binder's service in vpnService. stopConnection, reconnect2 and
 * startForeground act only while that reference is set, and onServiceDisconnected clears it and
 * retries the bind after 500 ms. createSession parses config text into a VpnProfile wrapped in a
 * VpnSessionInfo, setTemporarySession hands that profile to ProfileManager, and startVpn looks
 * profiles up there by UUID. fetchConfig and prefetchConfig read or fill OvpnConfigCache, while
 * fetchConfigAsync runs a quota-deletion request whose answer is checked against the shared
 * single-slot pendingToken queue before the callback is told.
 */
package com.cmcm.freevpn.vpnservice;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.report.ConnectionReport;
import com.cmcm.freevpn.analytics.DisconnectReason;
import com.cmcm.freevpn.cloud.DeleteQuotaFunction;
import com.cmcm.freevpn.cloud.VpnCloudApi;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnservice.callback.ConnectionCallback;
import com.cmcm.freevpn.vpnservice.libopenvpn.ui.StartOpenVpn;
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OpenVpnApi implements IRegionApi, IVPNApi, ListenerRegistry, VpnStatus.ByteCountListener, VpnStatus.StateListener, VpnStatus.LogListener {

    /**
     * Static, so it is shared by every instance; it holds the token of the newest fetchConfigAsync
     * call, and QuotaResultHandler passes user info on only while its own token is still the
     * queued one.
     */
    private static ArrayBlockingQueue<String> pendingToken = new ArrayBlockingQueue<>(1);
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; while it is
     * null, startForeground, reconnect2 and stopConnection do nothing.
     */
    protected OpenVPNService vpnService;
    private boolean bound = false;
    /**
     * Each slot holds a single app listener, and a later add replaces the earlier one; this object
     * registers itself with VpnStatus and forwards events to whatever the slot holds.
     */
    private VpnCallbacks.TrafficListener byteCountListener;
    private VpnCallbacks.MessageListener logListener;
    private VpnCallbacks.ServerInfoListener stateListener;
    private String profileUuid = "";
    /**
     * True from the bindService call until serviceConnection fires or bindService throws, so
     * bindVpnService cannot start a second bind while one is pending; static, so it is shared
     * across instances.
     */
    private static volatile boolean connecting;
    // 服务链接
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A binder that is not an OpenVPNService.LocalBinder throws here; the exception is
                // swallowed, so vpnService stays null while connecting is still reset below.
                OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder)service;
                vpnService = binder.getService();
            } catch (Exception e) {
            }
            connecting = false;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            vpnService = null;
            connecting = false;

            // rebind shortly after the service goes away
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // connecting was reset to false just above, so this retry is able to issue
                        // a new bind.
                        bindVpnService();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }, 500L);
        }
    };

    @Override
    public final void addMessageListener(VpnCallbacks.MessageListener listener) {
        this.logListener = listener;
        VpnStatus.addLogListener(this);
    }

    @Override
    public final void removeMessageListener(VpnCallbacks.MessageListener listener) {
        // The argument is not compared: the slot is cleared and this object unregistered whichever
        // listener is passed, and the same holds for the other two remove methods.
        this.logListener = null;
        VpnStatus.removeLogListener(this);
    }

    @Override
    public final void addTrafficListener(VpnCallbacks.TrafficListener listener) {
        byteCountListener = listener;
        VpnStatus.addByteCountListener(this);
    }

    @Override
    public final void removeTrafficListener(VpnCallbacks.TrafficListener listener) {
        byteCountListener = null;
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    public final void addServerInfoListener(VpnCallbacks.ServerInfoListener listener) {
        stateListener = listener;
        VpnStatus.addStateListener(this);
    }

    @Override
    public final void removeServerInfoListener(VpnCallbacks.ServerInfoListener listener) {
        stateListener = null;
        VpnStatus.removeStateListener(this);
    }

    @Override
    public final void startForeground(Notification notification, int id) {
        try {
            if (vpnService != null) {
                // Service.startForeground takes (id, notification), the reverse of this method's
                // parameter order.
                vpnService.startForeground(id, notification);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void initialize() {
        try {
            // A failure here is ignored, so the log cache below is still set up.
            PRNGFixes.apply();
        } catch (Exception e) {
        }

        VpnStatus.initLogCache(appContext.getCacheDir());
    }

    /**
     * Application context from the app singleton, used to start the activity, bind the service and
     * look up profiles, so nothing here holds an Activity.
     */
    private Context appContext = FreeVPNApplication.getInstance();

    @Override
    public final void reconnect2(int connectReason) {
        // connectReason is not used; the reconnect happens only when the service is bound and its
        // management interface exists, and otherwise the call is dropped without any report.
        if (vpnService != null) {
            if (vpnService.getManagement() != null) {
                vpnService.getManagement().reconnect();
            }
        }
    }

    /**
     * Logs the error and pushes status 17 with an empty message to ConnectionInfoManager; startVpn
     * also uses it when the profile check fails.
     */
    private static void reportPermissionDenied() {
        VpnStatus.logError("permission dialog cancel");
        ConnectionInfoManager.getInstance().onStatusChanged(17, "");
    }

    // Sends the connect result report; failures are ignored
    private static void reportConnectResult(byte result, int errorCode, String regionId) {
        try {
            // The reason byte of the report is read from the application at report time.
            byte reason = DisconnectReason.getValue(FreeVPNApplication.getInstance());
            new ConnectionReport(result, errorCode, 0, regionId, "", reason, "").report();
        } catch (Exception e) {
        }
    }

    /**
     * VpnService.prepare returns an intent while VPN permission is still missing, so the
     * StartOpenVpn activity is launched with the UUID; a null result means permission is already
     * granted, and the profile is started here directly.
     */
    @Override
    public final void startVpn(String profileUUID) {
        Intent intent = new Intent(appContext, StartOpenVpn.class);
        intent.putExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid", profileUUID);
        intent.setAction("android.intent.action.MAIN");
        // NEW_TASK is needed because the activity is started from the application context and not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intentPrepare = null;

        try {
            // If prepare throws, the call is handled like a denied permission: status 17 is
            // reported and nothing starts.
            intentPrepare = VpnService.prepare(appContext);
        } catch (Exception e) {
            VpnStatus.logError("prepare vpnservice intent exception");
            reportPermissionDenied();
            return;
        }
        if (intentPrepare != null) {
            appContext.startActivity(intent);
        } else {
            try {
                VpnStatus.clearLog();
            } catch (Throwable e) {
            }
            // The UUID is read back from the extra put on the intent above and used to look up the
            // profile in ProfileManager.
            String mProfileUuid = intent.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid");
            String profileName = intent.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileName");
            VpnProfile vpnProfile = ProfileManager.get(appContext, mProfileUuid);
            if (profileName != null && vpnProfile == null) {
                vpnProfile = ProfileManager.getInstance(appContext).getProfileByName(profileName);
            }
            // When no profile matches, status 23 is reported and nothing starts.
            if (vpnProfile == null) {
                VpnStatus.logError("no profile to start");
                ConnectionInfoManager.getInstance().onStatusChanged(23, "");
            } else if (vpnProfile == null) {
                VpnStatus.logError("no_profile_in_profile_mgr");
                ConnectionInfoManager.getInstance().onStatusChanged(23, "");
            } else {
                // checkProfile returns a string resource id, and any value other than
                // no_error_found sends the call down the permission-denied path, reporting status
                // 17.
                int resId = vpnProfile.checkProfile(appContext);
                if (resId != R.string.no_error_found) {
                    VpnStatus.logError("error in vpn profile check");
                    reportPermissionDenied();
                } else {
                    VPNLaunchHelper.startOpenVpn(vpnProfile, appContext);
                }
            }
        }
    }

    /**
     * A cache hit returns at once without a request; on a miss the calling thread is blocked until
     * the cloud Observable emits, and a null Observable gives null.
     */
    @Override
    public final OvpnConfig fetchConfig(String regionId, int connectReason) {
        OvpnConfig config = OvpnConfigCache.getInstance().getConfig(regionId);
        Observable<OvpnConfig> jOvpnconfig = null;
        if (config == null) {
            jOvpnconfig = VpnCloudApi.getInstance().getRegionConfig2(regionId, connectReason);
            if (jOvpnconfig != null) {
                jOvpnconfig.blockingLatest();
                // blockingFirst waits for the first emission; an error or an empty stream is
                // thrown from here to the caller.
                config = jOvpnconfig.blockingFirst();
            } else {
                config = null;
            }
        }
        return config;
    }

    /**
     * Returns without a request when the cache already holds a fresh entry for the region;
     * otherwise the request runs on the io scheduler, and its result or error reaches
     * CacheConfigConsumer or EmptyConsumer on the main thread.
     */
    @Override
    public final void prefetchConfig(String regionId, int connectReason) {
        OvpnConfigCache mOvpnConfigCache = OvpnConfigCache.getInstance();
        Observable<OvpnConfig> jOvpnconfig = null;
        // Locks the cache's own configs map, so that containsKey and get see the same state as any
        // writer that locks the same map.
        synchronized (mOvpnConfigCache.configs) {
            if (mOvpnConfigCache.configs.containsKey(regionId) && OvpnConfigCache.isFresh(mOvpnConfigCache.configs.get(regionId))) {
                return;
            }
        }
        jOvpnconfig = VpnCloudApi.getInstance().getRegionConfig2(regionId, connectReason).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        jOvpnconfig.subscribe(new CacheConfigConsumer(mOvpnConfigCache, regionId), new EmptyConsumer(mOvpnConfigCache));
        return;
    }

    /**
     * connectReason goes to DeleteQuotaFunction, and regionId is used only in the reports. The
     * callback runs once, on the main thread, with (info, true) when the answer is current, with
     * (null, true) when it is stale or empty, and with (null, false) on error.
     */
    @Override
    public final void fetchConfigAsync(String regionId, int connectReason, ConnectionCallback callback) {
        final String token = UUID.randomUUID().toString();
        // only the latest request's token is kept; older responses are ignored
        synchronized (pendingToken) {
            // The older token is dropped first, so the add on a capacity-1 queue succeeds; both
            // steps happen under the same lock that QuotaResultHandler takes when it checks the
            // token.
            if (pendingToken.size() == 1) {
                pendingToken.poll();
            }

            if (pendingToken.size() == 0) {
                try {
                    pendingToken.add(token);
                } catch (Exception e) {
                }
            }
        }
        
        VpnCloudApi vpnCloudApi = null;
        vpnCloudApi = VpnCloudApi.getInstance();
        // Observable.just(SyncLock.LOCK) only starts the chain; DeleteQuotaFunction turns it into
        // the quota-deletion request, which withTokenRetry then wraps.
        Observable<SimpleUserInfo> jsuserinfo = vpnCloudApi.withTokenRetry(Observable.just(SyncLock.LOCK).flatMap(new DeleteQuotaFunction(vpnCloudApi, connectReason)));
        // The one-second delay holds back a successful result only, because this delay overload
        // does not delay errors; both handlers run on the main thread.
        jsuserinfo.delay(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QuotaResultHandler(regionId, token, callback), new QuotaErrorHandler(regionId, callback));

        return;
    }

    /**
     * Every path marks the connected profile disconnected and calls stopConnection; only a
     * non-empty UUID with the VPN inactive also sets status code 8.
     */
    @Override
    public final void stopVpn(String profileUUID) {
        if (!TextUtils.isEmpty(profileUUID)) {
            ProfileManager.getLastConnectedVpn();
            ProfileManager.setConntectedVpnProfileDisconnected(FreeVPNApplication.getInstance());
            if (VpnStatus.isVPNActive()) {
                ProfileManager.setConntectedVpnProfileDisconnected(appContext);
                stopConnection();
            } else {
                ProfileManager.setConntectedVpnProfileDisconnected(appContext);
                stopConnection();
                ConnectionInfoManager.getInstance().setStatusCode(8);
            }
        } else {
            ProfileManager.setConntectedVpnProfileDisconnected(appContext);
            stopConnection();
        }

    }

    @Override
    public final void bindVpnService() {
        // Binds only when not yet bound and no bind is pending; BIND_AUTO_CREATE creates
        // OpenVPNService if it is not running, and the result arrives later in serviceConnection.
        if (vpnService == null && !connecting) {
            connecting = true;
            Intent intent = new Intent(appContext, OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.START_SERVICE");

            try {
                appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Resetting the flag after a throw lets a later call try again.
                connecting = false;
            }
        }
    }

    /**
     * Prefers the cached session for the last connected profile's UUID. On a cache miss it builds
     * a minimal session with only uuid, name and connectRetryMax and a null profile, which
     * setCredentials and setTemporarySession then ignore. Returns null when ProfileManager has no
     * last connected profile.
     */
    @Override
    public final VpnSessionInfo getLastSession() {
        VpnProfile lastVpnProfile = ProfileManager.getLastConnectedVpn();
        VpnSessionInfo lastConnectedSession = null;
        if (lastVpnProfile != null) {
            lastConnectedSession = SessionCache.getCachedSession(lastVpnProfile.getUUID().toString());
            if (lastConnectedSession == null) {
                VpnSessionInfo tmp = new VpnSessionInfo();
                tmp.uuid = lastVpnProfile.getUUID();
                tmp.name = lastVpnProfile.getName();
                tmp.connectRetryMax = lastVpnProfile.mConnectRetryMax;
                lastConnectedSession = tmp;
            }
        }
        return lastConnectedSession;
    }

    /**
     * Any exception while parsing or converting the config makes this return null; an empty region
     * id names the profile TempAppVPN- followed by the current milliseconds.
     */
    @Override
    public final VpnSessionInfo createSession(String config, String connectRegionId, UUID uuid, double downloadLimit, double uploadLimit) {
        VpnSessionInfo sessionInfo = null;
        ConfigParser configParser = new ConfigParser();

        try {
            configParser.parseConfig(new StringReader(config));
            VpnProfile vpnProfile = configParser.convertProfile();
            if (TextUtils.isEmpty(connectRegionId)) {
                vpnProfile.mName = "TempAppVPN-" + System.currentTimeMillis();
            } else {
                vpnProfile.mName = connectRegionId;
            }
            if (vpnProfile.mConnectRetryMax == null || vpnProfile.mConnectRetryMax.equals("-1")) {
                vpnProfile.mConnectRetryMax = "3";
            }
            try {
                // 创建会话时实现分流配置
                final String startDisallowTag = "#startdisallow";
                final String endDisallowTag = "#enddisallow";
                // The app list is the text between the first #startdisallow and the first
                // #enddisallow. For example "#startdisallow com.a, ,com.b #enddisallow" yields
                // com.a and com.b: entries are trimmed and empty ones dropped. The profile is then
                // switched to disallowed mode. Without both tags in that order the profile is left
                // unchanged.
                int disallowStart = config.indexOf(startDisallowTag);
                int disallowEnd = config.indexOf(endDisallowTag);
                if ((disallowStart >= 0 && disallowEnd >= 0) && (disallowEnd > disallowStart)) {
                    // 获得配置
                    final String apps = config.substring(disallowStart + startDisallowTag.length(), disallowEnd);
                    String[] appArray = apps.split(",");
                    if (appArray != null && appArray.length > 0) {
                        final int appArrayLength = appArray.length;
                        vpnProfile.mAllowedAppsVpnAreDisallowed = true;
                        for (int i = 0; i < appArrayLength; ++i) {
                            String appName = appArray[i];
                            if (!TextUtils.isEmpty(appName)) {
                                appName = appName.trim();
                            }
                            if (!TextUtils.isEmpty(appName)) {
                                vpnProfile.mAllowedAppsVpn.add(appName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            VpnSessionInfo tmp = new VpnSessionInfo();
            tmp.profile = vpnProfile;
            tmp.name = vpnProfile.getName();
            tmp.uuid = vpnProfile.getUUID();
            tmp.connectRetryMax = vpnProfile.mConnectRetryMax;
            tmp.downloadLimit = downloadLimit;
            tmp.uploadLimit = uploadLimit;
            sessionInfo = tmp;
        } catch (Exception e) {
        }

        return sessionInfo;
    }

    /**
     * Changes the profile and the session only when the session carries a VpnProfile whose auth
     * type is 3; in every other case neither is touched.
     */
    @Override
    public final void setCredentials(VpnSessionInfo session, String username, String password) {
        if (session != null && (session.profile != null && session.profile instanceof VpnProfile)) {
            VpnProfile vpnProfile = (VpnProfile) session.profile;
            if (vpnProfile.mAuthenticationType == 3) {
                vpnProfile.mUsername = username;
                vpnProfile.mPassword = password;
                session.username = username;
                session.password = password;
            }
        }
    }

    @Override
    public final void setTemporarySession(VpnSessionInfo session) {
        // Sessions without a VpnProfile, such as the minimal ones from getLastSession, are
        // ignored.
        if (session != null && (session.profile != null && session.profile instanceof VpnProfile)) {
            ProfileManager.setTemporaryProfile((VpnProfile)session.profile);
        }
    }

    /**
     * Prefers stopVPN(false) through the management interface and falls back to processDied on the
     * service when there is none; nothing happens while unbound.
     */
    private void stopConnection() {
        if (vpnService != null) {
            if (vpnService.getManagement() != null) {
                vpnService.getManagement().stopVPN(false);
                return;
            }
            long lastDisconnectTime = System.currentTimeMillis();
            long duration = lastDisconnectTime - System.currentTimeMillis();

            if (vpnService != null) {
                try {
                    vpnService.processDied();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        if(byteCountListener != null) {
            byteCountListener.onTraffic(in,out,diffIn,diffOut);
        }
    }

    @Override
    public void newLog(LogItem log) {
        if(logListener != null) {
            String msg = log.getString(appContext);
            if(log.getLogLevel() == VpnStatus.LogLevel.ERROR) {
                // Error-level lines get a fatal_ prefix so listeners can tell them apart by text
                // alone; for example "auth failed" arrives as "fatal_auth failed".
                msg = "fatal_"+  msg;
            }
            logListener.onMessage(msg);
        }
    }

    @Override
    public void updateState(String state, String logmessage, int resid, VpnStatus.ConnectionStatus level) {
        if(stateListener != null) {
            stateListener.onStateChanged(state, logmessage);
        }
    }

    Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Handles the quota request result; a response to an outdated request yields no user info
    private static class QuotaResultHandler implements Consumer<SimpleUserInfo> {
        String regionId;
        String token;
        ConnectionCallback callback;

        public QuotaResultHandler(String regionId, String token, ConnectionCallback callback)
        {
            this.regionId = regionId;
            this.token = token;
            this.callback = callback;            
        }

        @Override
        public final void accept(SimpleUserInfo simpleUserInfo) {
            boolean tmpTokenMatched = false;
            SimpleUserInfo resultsimpleuserinfo = null;
            synchronized (pendingToken) {
                // Only a response carrying the queued token removes it, so after requests A then B,
                // A's response leaves B's token queued for B's response.
                String tmptoken = pendingToken.peek();
                tmpTokenMatched = !TextUtils.isEmpty(tmptoken) && !TextUtils.isEmpty(this.token) && tmptoken.equals(this.token);
                if (tmpTokenMatched) {
                    pendingToken.poll();
                }
            }

            boolean deleteQuotaResultSuccess = false;
            int errCode = 0;
            // Success is judged by a non-null payload, not by the token. A stale answer is still
            // reported with result 9 while its callback gets null, and a null payload is reported
            // as 10 with code 742.
            if (simpleUserInfo != null) {
                if (tmpTokenMatched) {
                    resultsimpleuserinfo = simpleUserInfo;
                }
                deleteQuotaResultSuccess = true;
                errCode = 0;
            } else {
                deleteQuotaResultSuccess = false;
                errCode = 742;
            }
            reportConnectResult(deleteQuotaResultSuccess ? (byte) 9 : (byte) 10, errCode, this.regionId);
            if (this.callback != null) {
                // The second argument is true whenever the request completed, even when the info
                // passed is null.
                this.callback.onResult(resultsimpleuserinfo, true);
            }
        }
    }

    // Maps a failed quota request to an error code, reports it and notifies the callback
    private static class QuotaErrorHandler implements Consumer<Throwable> {
        String regionId;
        ConnectionCallback callback;

        public QuotaErrorHandler(String regionId, ConnectionCallback callback)
        {
            this.regionId = regionId;
            this.callback = callback;            
        }

        @Override
        public final void accept(Throwable throwable) {
            // A null throwable is reported as 10 with code 743.
            if (throwable == null) {
                reportConnectResult((byte) 10, 743, this.regionId);
                if (this.callback != null) {
                    this.callback.onResult(null, false);
                }
                return;
            }
            RetrofitException expituationException = throwable instanceof RetrofitException ? (RetrofitException) throwable : null;
            int errorCode = 0;
            int responseCode = 0;
            // responseCode comes from the HTTP response when there is one, and it replaces
            // errorCode in the report when it is 300 or above.
            if (expituationException != null) {
                if (expituationException.getResponse() != null) {
                    responseCode = expituationException.getResponse().code();
                } else {
                    responseCode = 0;
                }

                if (expituationException.getKind() == RetrofitException.Kind.HTTP) {
                    CloudError detailError = null;
                    try {
                        // 获取错误详情
                        detailError = expituationException.getErrorBodyAs(CloudError.class);
                    } catch (Exception e) {
                    }
                    if (detailError != null && detailError.getDetailError() != null) {
                        // 获取错误码
                        errorCode = detailError.getDetailError().getCode();
                        // Cloud detail codes 0 to 3 become 700 to 703, and any other detail code
                        // is reported as it is.
                        switch (errorCode) {
                            case 0:
                                errorCode = 700;
                                break;
                            case 1:
                                errorCode = 701;
                                break;
                            case 2:
                                errorCode = 702;
                                break;
                            case 3:
                                errorCode = 703;
                                break;
                            default:
                                if (errorCode == 0) {
                                    errorCode = 704;
                                }
                                break;
                        }
                    } else {
                        // An HTTP error whose body has no parsable detail becomes 740.
                        errorCode = 740;
                    }
                } else if (expituationException.getKind() == RetrofitException.Kind.NETWORK) {
                    // The other kinds get fixed codes: network 710, token expiry 720, unexpected
                    // 730, and any other kind 0.
                    errorCode = 710;
                } else if (expituationException.getKind() == RetrofitException.Kind.TOKEN_EXPIERD) {
                    errorCode = 720;
                } else if (expituationException.getKind() == RetrofitException.Kind.UNEXPECTED) {
                    errorCode = 730;
                } else {
                    errorCode = 0;
                }
            } else {
                // A throwable that is not a RetrofitException becomes 741.
                errorCode = 741;
                responseCode = 0;
            }

            // Example: an HTTP 404 with detail code 2 sets errorCode to 702, but 404 is reported
            // because responseCode is at least 300; a network failure with no response reports
            // 710.
            reportConnectResult((byte) 10, responseCode >= 300 ? responseCode : errorCode, this.regionId);
            if (this.callback != null) {
                this.callback.onResult(null, false);
            }

        }
    }
}
