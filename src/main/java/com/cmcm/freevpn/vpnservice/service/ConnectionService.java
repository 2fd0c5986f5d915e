/*
 * Runs VPN connections as an Android service. Start intents built by the static helpers carry a
 * command, 1 to connect and 2 to disconnect, and onStartCommand checks permission, network and
 * score before it calls startConnection. startConnection cancels any earlier attempt and waits
 * briefly for the old connection to settle. It then runs two delayed RxJava chains on the io
 * scheduler: a connectivity probe, and a config fetch that builds a session and starts the VPN.
 * Both chains compare their record with currentRequestId, so a newer request or a reset makes them
 * drop their work, and state and plan changes reach bound clients through the binder and a static
 * main-looper handler.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.IConnectionService;
import com.cmcm.freevpn.IPlanCallback;
import com.cmcm.freevpn.IVpnStateCallback;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.NetworkReportConfig;
import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.advertise.VpnAdLoader;
import com.cmcm.freevpn.analytics.ClickReport;
import com.cmcm.freevpn.analytics.events.ConnectivityReport;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.net.ConnectivityProbe;
import com.cmcm.freevpn.net.ConnectivityTestFailedException;
import com.cmcm.freevpn.net.ProtectScanResults;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.FeatureUtil;
import com.cmcm.freevpn.util.NetworkMonitor;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.vpnservice.NetworkStateTracker;
import com.cmcm.freevpn.vpnservice.SessionCache;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnCallbacks;
import com.cmcm.freevpn.vpnservice.VpnSessionInfo;
import com.cmcm.freevpn.vpnservice.listener.VpnStateListener;
import com.cmcm.freevpn.vpnservice.listener.VpnStatusListener;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.ExceptionHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Registered in onCreate as a listener with ConnectionInfoManager and UserPlanService and turns
 * their callbacks into handler messages. Connection progress lives in the ConnectionInfoManager
 * singleton, which this class reads and updates instead of keeping its own copy.
 */
public class ConnectionService extends Service implements VpnStateListener {
    /**
     * Gates the connlog lines written through AppLogger; nothing in this class changes it.
     */
    private static boolean debugLog = true;
    /**
     * Static, so broadcasts do not depend on one service instance; it reaches the live service
     * only through serviceRef, which onCreate sets.
     */
    private static final ConnectionHandler mainHandler = new ConnectionHandler(Looper.getMainLooper());
    /**
     * Application context assigned in onCreate and used for resources, toasts and
     * VpnService.prepare, so it is null until onCreate has run.
     */
    Context context;
    /**
     * Subscription for the fetch-build-start chain; each startConnection replaces it, and
     * resetConnection, the probe's error handler and onDestroy dispose it.
     */
    private Disposable connectSubscription;
    /**
     * Subscription for the connectivity probe; the connect chain's handlers check whether it is
     * absent or disposed before reporting status 53 themselves.
     */
    private Disposable testSubscription;
    /**
     * Posts onto the main looper; showToast and scheduleConnect do nothing while it is still null,
     * that is before onCreate.
     */
    private Handler workHandler;
    /**
     * Clients registered through the binder for state broadcasts (message 100) and info broadcasts
     * (message 101).
     */
    final RemoteCallbackList<IVpnStateCallback> vpnCallbacks = new RemoteCallbackList<>();
    /**
     * Clients registered for plan broadcasts (messages 102 and 103).
     */
    final RemoteCallbackList<IPlanCallback> planCallbacks = new RemoteCallbackList<>();
    /**
     * Id of the latest connect request, volatile because the io-thread stages read it.
     * resetConnection sets it to null and startConnection replaces it, so any stage holding an
     * older record sees a mismatch and discards its work.
     */
    volatile String currentRequestId = "";

    /**
     * Maps a config-fetch failure to a code for ConnectionRecord.recordEvent. Later branches
     * assign the same fields, so the last matching branch wins. A RetrofitException of kind HTTP
     * with response 404 and no detail error yields 404 + 500 = 904, detail code 1 yields 701, and
     * any exception that is not a RetrofitException yields 745.
     */
    private static ConnectionResult toErrorInfo(Exception e) {
        ConnectionResult errorInfo = new ConnectionResult();
        if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
            // Host-resolution failures are tagged 579 first; the RetrofitException branches and
            // the final else below assign their own codes over it.
            if (e.getLocalizedMessage().toLowerCase().contains("unable to resolve host")) {
                errorInfo.success = true;
                errorInfo.type = 1;
                errorInfo.errorCode = 579;
                errorInfo.errorMessage = "";
            }
        }
        if (e instanceof RetrofitException) {
            RetrofitException ex = (RetrofitException) e;
            String errorString = "";
            // Flattens the message to one line: "Bad host." followed by a newline and "Retry"
            // becomes "Bad host_ Retry".
            if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                errorString = e.getLocalizedMessage();
                errorString = errorString.replace("\r", " ");
                errorString = errorString.replace("\n", " ");
                errorString = errorString.replace("\t", " ");
                errorString = errorString.replace(".", "_");
            }
            if (ex.getKind() == RetrofitException.Kind.HTTP) {
                // Stays 0 when there is no response, which sends the case without a detail error
                // to 704 rather than to a response-based code.
                int responseCode = 0;
                if (ex.getResponse() != null) {
                    responseCode = ex.getResponse().code();
                }
                CloudError cloudError = null;
                try {
                    // A body that cannot be parsed as CloudError is handled like one without a
                    // detail error.
                    cloudError = ex.getErrorBodyAs(CloudError.class);
                } catch (Exception e2) {
                }
                if (cloudError == null || cloudError.getDetailError() == null) {
                    // Codes from 300 up are shifted by 500, so a 503 response is reported as 1003.
                    if (responseCode >= 300) {
                        errorInfo.success = true;
                        errorInfo.type = 1;
                        errorInfo.errorCode = responseCode + 500;
                        errorInfo.errorMessage = "";
                    } else {
                        errorInfo.success = true;
                        errorInfo.type = 1;
                        errorInfo.errorCode = 704;
                        errorInfo.errorMessage = "";
                    }
                } else {
                    int detailCode = cloudError.getDetailError().getCode();
                    // Detail codes 0 to 3 map straight to 700 to 703. Other detail codes fall back
                    // to the response-code rule and keep the detail code as the message when the
                    // response code is below 300.
                    switch (detailCode) {
                        case 0:
                            errorInfo.success = true;
                            errorInfo.type = 1;
                            errorInfo.errorCode = 700;
                            errorInfo.errorMessage = "";
                            break;
                        case 1:
                            errorInfo.success = true;
                            errorInfo.type = 1;
                            errorInfo.errorCode = 701;
                            errorInfo.errorMessage = "";
                            break;
                        case 2:
                            errorInfo.success = true;
                            errorInfo.type = 1;
                            errorInfo.errorCode = 702;
                            errorInfo.errorMessage = "";
                            break;
                        case 3:
                            errorInfo.success = true;
                            errorInfo.type = 1;
                            errorInfo.errorCode = 703;
                            errorInfo.errorMessage = "";
                            break;
                        default:
                            if (responseCode >= 300) {
                                errorInfo.success = true;
                                errorInfo.type = 1;
                                errorInfo.errorCode = responseCode + 500;
                                errorInfo.errorMessage = "";
                            } else {
                                errorInfo.success = true;
                                errorInfo.type = 1;
                                errorInfo.errorCode = 704;
                                errorInfo.errorMessage = String.valueOf(detailCode);
                            }
                            break;
                    }
                    // Detail code 3 also marks the result fatal. fetchConfig copies this into
                    // fatalError, and the final consumer then cancels the probe and reports status
                    // 56 before 53.
                    if (3 == detailCode) {
                        errorInfo.fatal = true;
                    }
                }
            } else if (ex.getKind() == RetrofitException.Kind.NETWORK) {
                // Prefixes the HTTP code when a response exists, for example "502##Connection
                // reset".
                String responseString2 = errorString;
                if (ex.getResponse() != null) {
                    responseString2 = String.valueOf(ex.getResponse().code()) + "##" + errorString;
                }
                errorInfo.success = true;
                errorInfo.type = 1;
                errorInfo.errorCode = 710;
                errorInfo.errorMessage = responseString2;
            } else if (ex.getKind() == RetrofitException.Kind.TOKEN_EXPIERD) {
                errorInfo.success = true;
                errorInfo.type = 1;
                errorInfo.errorCode = 720;
                errorInfo.errorMessage = errorString;
            } else if (ex.getKind() == RetrofitException.Kind.UNEXPECTED) {
                String responseString3 = errorString;
                if (ex.getResponse() != null) {
                    responseString3 = String.valueOf(ex.getResponse().code()) + "##" + errorString;
                }
                errorInfo.success = true;
                errorInfo.type = 1;
                errorInfo.errorCode = 730;
                errorInfo.errorMessage = responseString3;
            }
        } else {
            errorInfo.success = true;
            errorInfo.type = 1;
            errorInfo.errorCode = 745;
            errorInfo.errorMessage = "";
        }
        return errorInfo;
    }

    /**
     * Result of toErrorInfo. success means the result carries a code worth recording, because
     * fetchConfig calls recordEvent only when it is set. type is set to 1 wherever toErrorInfo
     * sets it and is passed on as the event type. fatal is set only for detail code 3.
     */
    static final class ConnectionResult {
        public int errorCode;
        public String errorMessage;
        public boolean fatal;
        public boolean success;
        public int type;

        /**
         * Within this class only toErrorInfo creates these.
         */
        private ConnectionResult() {

        }
    }

    /**
     * Runs on the main looper and turns messages 100 to 103 into remote callbacks: 100 and 101 go
     * to the state callbacks, 102 and 103 to the plan callbacks. Messages that arrive before
     * onCreate sets serviceRef, or after the service has been collected, are dropped.
     */
    static final class ConnectionHandler extends Handler {
        /**
         * Weak, so the static handler does not keep a destroyed service alive; onCreate points it
         * at the newest instance.
         */
        WeakReference<ConnectionService> serviceRef = null;

        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override 
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                case 101:
                case 102:
                case 103:
                    if (this.serviceRef != null && this.serviceRef.get() != null) {
                        // Messages 100 and 101 take this branch. arg1 and arg2 carry state and
                        // error code, but only message 100 uses them.
                        if (102 != msg.what && 103 != msg.what) {
                            int curState = msg.arg1;
                            int curErrorCode = msg.arg2;
                            String curErrorMessage = "";
                            // A missing or non-string obj gives the callbacks an empty message
                            // instead of null.
                            if (msg.obj != null && (msg.obj instanceof String)) {
                                curErrorMessage = (String) msg.obj;
                            }
                            RemoteCallbackList<IVpnStateCallback> callbackList = this.serviceRef.get().vpnCallbacks;
                            // beginBroadcast must be paired with finishBroadcast before the same
                            // list can broadcast again; every broadcast here runs on the main
                            // looper, one message at a time.
                            int n = callbackList.beginBroadcast();
                            for (int i = 0; i < n; i++) {
                                // A RemoteException from one client is swallowed, so the remaining
                                // clients still receive the broadcast.
                                try {
                                    IVpnStateCallback callback = callbackList.getBroadcastItem(i);
                                    if (msg.what == 101) {
                                        callback.onInfoUpdated();
                                    } else if (msg.what == 100) {
                                        callback.onStateChanged(curState, curErrorCode, curErrorMessage);
                                    }
                                } catch (RemoteException e) {
                                }
                            }
                            callbackList.finishBroadcast();
                            return;
                        }
                        // Messages 102 and 103 reach this point.
                        RemoteCallbackList<IPlanCallback> planCallbackList = this.serviceRef.get().planCallbacks;
                        int n = planCallbackList.beginBroadcast();
                        for (int i = 0; i < n; i++) {
                            try {
                                IPlanCallback planCallback = planCallbackList.getBroadcastItem(i);
                                if (msg.what == 102) {
                                    planCallback.onPlanUpdated();
                                } else if (msg.what == 103) {
                                    planCallback.onPlanStatusUpdated();
                                } else {
                                    planCallback.onPlanUpdated();
                                    planCallback.onPlanStatusUpdated();
                                }
                            } catch (RemoteException e2) {
                            }
                        }
                        planCallbackList.finishBroadcast();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Binder returned to every client by onBind. Most calls read or write the
     * ConnectionInfoManager or UserPlanService singletons directly.
     */
    private final IConnectionService.Stub binder = new IConnectionService.Stub() {
        @Override
        public final long[] getTrafficStats() {
            ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
            // Callers depend on this order: bytes in, bytes out, speed in, speed out.
            return new long[]{manager.bytesIn, manager.bytesOut, manager.speedIn, manager.speedOut};
        }

        @Override
        public final int getConnectionState() {
            return ConnectionInfoManager.getInstance().connectionState;
        }

        @Override
        public final long getConnectedDuration() {
            ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
            // Only state 7 has a duration: with connectedAt 90 seconds ago it returns 90000, and
            // any other state gives 0.
            return manager.connectionState == 7 ? System.currentTimeMillis() - manager.connectedAt : 0L;
        }

        @Override
        public final boolean isServiceRunning() {
            return ConnectionInfoManager.getInstance().isServiceRunning();
        }

        @Override
        public final boolean isStopRequested() {
            return ConnectionInfoManager.getInstance().isStopRequested();
        }

        @Override
        public final boolean isCurrentConnectionFlagged() {
            ConnectionRecord connection = ConnectionInfoManager.getInstance().currentConnection;
            // Returns the current record's paused flag, or false when there is no current record.
            return connection != null && connection.paused;
        }

        @Override
        public final String getCurrentServerName() {
            return ConnectionInfoManager.getInstance().getCurrentServerName();
        }

        @Override
        public final String getCurrentServerIp() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentServerIp();
        }

        @Override
        public final double getCurrentSpeedIn() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentSpeedIn();
        }

        @Override
        public final double getCurrentSpeedOut() {
            ConnectionInfoManager.getInstance();
            return ConnectionInfoManager.getCurrentSpeedOut();
        }

        @Override
        public final void debugTestReconnect(int IP) {
            ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
            // A marker file in Downloads enables a delayed reconnect test
            if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cmvpn_debug_enable_test_reconn").exists()) {
                // Runs ConnectionInfoManager.ReconnectTestTask five seconds later on the manager's
                // handler; without the marker file the call does nothing.
                manager.handler.postDelayed(new ConnectionInfoManager.ReconnectTestTask(manager), 5000L);
            }
        }

        @Override
        public final void onSettingChanged(int eventType) {
            ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
            // Event 2000 follows the connection_noti_switch preference, which defaults to true.
            // When it is on, a pending hide task is removed first so it cannot take down the
            // refreshed notification. Either way the notification is redrawn with 25 only while in
            // state 7.
            if (eventType == 2000) {
                if (PrefManager.getInstance().getBoolean("connection_noti_switch", true)) {
                    manager.handler.removeCallbacks(manager.hideNotificationTask);
                    if (manager.connectionState == 7) {
                        // With a live session the state-aware update is used, otherwise the plain
                        // one.
                        if (manager.currentSession != null) {
                            manager.updateNotificationForState(25);
                        } else {
                            manager.updateNotification(25);
                        }
                    }
                } else if (manager.connectionState == 7) {
                    manager.updateNotification(25);
                }
            } else if (eventType == 2001) {
                // Events 2001 and 2002 redraw the notification with the current state only outside
                // state 7; event 2003 always redraws it.
                PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false);
                if (manager.connectionState != 7) {
                    manager.updateNotification(manager.connectionState);
                }
            } else if (eventType == 2003) {
                manager.updateNotification(manager.connectionState);
            } else if (eventType == 2002) {
                if (manager.connectionState != 7) {
                    manager.updateNotification(manager.connectionState);
                }
            }
        }

        @Override
        public final void updateStatus(int state, String info) {
            // Forwards a client's status and text to ConnectionInfoManager.onStatusChanged.
            ConnectionInfoManager.getInstance().onStatusChanged(state, info);
        }

        @Override
        public final int getCurrentPlan() {
            return UserPlanService.getInstance().getCurrentPlan();
        }

        @Override
        public final void setCurrentPlan(int planType) {
            UserPlanService.getInstance().setCurrentPlan(planType);
        }

        @Override
        public final int getPlanState(int planType) {
            return UserPlanService.getInstance().getPlanState(planType);
        }

        @Override
        public final void updateScore(int score) {
            UserPlanService.getInstance().updateScore(score);
        }

        @Override
        public final int getScore() {
            return UserPlanService.getInstance().getScore();
        }

        @Override
        public final void setSubscriptionDays(int subscriptionDays) {
            UserPlanService.getInstance().setSubscriptionDays(subscriptionDays);
        }

        @Override
        public final void setTicketCount(int ticketCount) {
            UserPlanService.getInstance().setTicketCount(ticketCount);
        }

        @Override
        public final void setConnectTime(int connectTime) {
            UserPlanService.getInstance().setConnectTime(connectTime);
        }

        @Override
        public final int getConnectTime() {
            return UserPlanService.getInstance().getConnectTime();
        }

        @Override
        public final void markRegionUsed(String regionId, int durationInDays) {
            // Passes durationInDays as prefetchConfig's second argument, the slot that fetchConfig
            // fills with the cost score.
            VpnApiWrapper.getInstance().prefetchConfig(regionId, durationInDays);
        }

        @Override
        public final void registerStateCallback(IVpnStateCallback callback) {
            // Null callbacks are ignored; RemoteCallbackList also drops a client whose process
            // dies.
            if (callback != null) {
                ConnectionService.this.vpnCallbacks.register(callback);
            }
        }

        @Override
        public final void unregisterStateCallback(IVpnStateCallback callback) {
            if (callback != null) {
                ConnectionService.this.vpnCallbacks.unregister(callback);
            }
        }

        @Override
        public final void registerPlanCallback(IPlanCallback callback) {
            if (callback != null) {
                ConnectionService.this.planCallbacks.register(callback);
            }
        }

        @Override
        public final void unregisterPlanCallback(IPlanCallback callback) {
            if (callback != null) {
                ConnectionService.this.planCallbacks.unregister(callback);
            }
        }
    };

    /**
     * Auto-connect intent with plan type 0, reason 1, source 11 and fromNoti true. That source
     * makes onStartCommand send scene report 10 and apply the permission, network and score
     * checks.
     */
    public static Intent createAutoConnectIntent(Context context, String regionId, int serverType, int costScore) {
        return buildConnectIntent(context, regionId, 0, 1, 11, serverType, costScore, null, (byte) 0, "", true);
    }

    /**
     * Connect intent with no server name, scene 0 and an empty app name; sources 11, 14 and 15
     * still get the extra checks in onStartCommand.
     */
    public static Intent createConnectIntent(Context context, String regionId, int planType, int flowType, int entrance, int serverType, int costScore) {
        return buildConnectIntent(context, regionId, planType, flowType, entrance, serverType, costScore, null, (byte) 0, "", false);
    }

    /**
     * Command 2 intent. cancelViaUser is always true here, so onStartCommand also stops the
     * current connection with state 1.
     */
    public static Intent createDisconnectIntent(Context context, int reason) {
        Intent serviceIntent = new Intent(context, ConnectionService.class);
        serviceIntent.setComponent(new ComponentName(context, ConnectionService.class));
        serviceIntent.setAction("com.cmcm.freevpn.SERVICE_ACTION");
        serviceIntent.putExtra("command", 2);
        serviceIntent.putExtra("disconnectReason", reason);
        serviceIntent.putExtra("cancelViaUser", true);
        return serviceIntent;
    }

    /**
     * Packs a command 1 request whose extra keys are exactly the ones onStartCommand reads back,
     * so renaming a key on one side breaks the round trip. planType travels as "playType" and
     * regionName as "app".
     */
    public static Intent buildConnectIntent(Context context, String regionId, int planType, int flowType, int entrance, int serverType, int costScore, String serverName, byte reportField, String regionName, boolean isFromNoti) {
        Intent serviceIntent = new Intent(context, ConnectionService.class);
        serviceIntent.setComponent(new ComponentName(context, ConnectionService.class));
        serviceIntent.setAction("com.cmcm.freevpn.SERVICE_ACTION");
        serviceIntent.putExtra("command", 1);
        serviceIntent.putExtra("regionId", regionId);
        serviceIntent.putExtra("playType", planType);
        serviceIntent.putExtra("connectReason", flowType);
        serviceIntent.putExtra("connectSource", entrance);
        serviceIntent.putExtra("serverType", serverType);
        serviceIntent.putExtra("discountScore", costScore);
        serviceIntent.putExtra("fromNoti", isFromNoti);
        serviceIntent.putExtra("scene", reportField);
        serviceIntent.putExtra("app", regionName);
        // serverName is added only when non-empty; otherwise onStartCommand reads null for it.
        if (!TextUtils.isEmpty(serverName)) {
            serviceIntent.putExtra("serverName", serverName);
        }
        return serviceIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All clients share the one binder instance.
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Initializes the VPN API on every start command, including the null-intent restart the
        // system makes for a sticky service.
        VpnApiWrapper.getInstance().initialize();
        // A null intent or any other action only keeps the service sticky.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals("com.cmcm.freevpn.SERVICE_ACTION")) {
            return Service.START_STICKY;
        }
        switch (intent.getIntExtra("command", 0)) {
            case 1:
                String regionId = intent.getStringExtra("regionId");
                String serverName = intent.getStringExtra("serverName");
                int connectPlanType = intent.getIntExtra("playType", -1);
                int connectReason = intent.getIntExtra("connectReason", 6);
                int connectSource = intent.getIntExtra("connectSource", 1);
                int serverType = intent.getIntExtra("serverType", 0);
                int costScore = intent.getIntExtra("discountScore", 0);
                boolean isFromNoti = intent.getBooleanExtra("fromNoti", false);
                // Sources 11, 14 and 15 first need VPN consent. VpnService.prepare returns an
                // intent when consent is missing, and an exception from it counts as consent
                // already given.
                if (11 == connectSource || 14 == connectSource || 15 == connectSource) {
                    if (11 == connectSource && isFromNoti) {
                        sendSceneReport((byte) 10);
                    }
                    Intent vpnServiceIntent = null;
                    try {
                        vpnServiceIntent = VpnService.prepare(this.context);
                    } catch (Exception e) {
                    }
                    // VPN permission not granted yet: open the app instead
                    if (vpnServiceIntent != null) {
                        // Cancels the pending auto-connect and hands entry_from 50 and the source
                        // to the activity; START_NOT_STICKY means the system does not restart the
                        // service for this request.
                        AutoConnectHelper.getInstance().cancelAutoConnect();
                        ActivityLauncher.prepareLaunch(FreeVPNApplication.getInstance());
                        Intent openApp = new Intent(this, MainActivityPagerSlidingTab.class);
                        openApp.putExtra("entry_from", 50);
                        openApp.putExtra("connectSource", connectSource);
                        openApp.addFlags(335544320);
                        ActivityLauncher.startActivity(this, openApp);
                        return Service.START_NOT_STICKY;
                    }
                }
                byte scene = intent.getByteExtra("scene", (byte) 0);
                String regionName = intent.getStringExtra("app");
                if (regionName == null) {
                    regionName = "";
                }
                // Offline: sources 14 and 15 report failure 61. When FeatureUtil.canShowDialog is
                // false they only get a toast; otherwise they, like source 11, go through the
                // error-message notifier.
                if (11 == connectSource || 14 == connectSource || 15 == connectSource) {
                    if (!NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
                        if (14 == connectSource || 15 == connectSource) {
                            AutoConnectHelper.getInstance().reportFailure(61);
                            if (!FeatureUtil.canShowDialog()) {
                                showToast(this.context.getResources().getString(R.string.vpn_mainpage_no_internet));
                                return Service.START_NOT_STICKY;
                            }
                        }
                        ConnectionInfoManager.ConnectionErrorNotifier.showErrorMessage(this, getString(R.string.vpn_mainpage_no_internet));
                        return Service.START_NOT_STICKY;
                    }
                    // Score check: with score 30 and costScore 50, the shortfall of 20 is what the
                    // notifier receives. Source 11 only shows the error.
                    int score = UserPlanService.getInstance().getScore();
                    if (score < costScore) {
                        int diff = costScore - score;
                        if (11 == connectSource) {
                            ConnectionInfoManager.ConnectionErrorNotifier.showConnectError(this, serverName, diff, false);
                        } else if (14 == connectSource || 15 == connectSource) {
                            // Not enough score: fall back to another region if one is available
                            RegionProfile lastRegion = RegionManager.getInstance().getOptimalRegion();
                            if (lastRegion != null) {
                                RegionManager.getInstance().setCurrentRegion(lastRegion);
                                // The fallback connect uses plan type 0 and source 15, with the
                                // region's availability and blocked quota in the server type and
                                // cost score slots.
                                startConnection(lastRegion.id, 0, connectReason, (byte) 15, lastRegion.getAvailability(), lastRegion.getBlockedQuota(), scene, regionName);
                                return Service.START_NOT_STICKY;
                            }
                            // Only when no optimal region exists is failure 61 reported and the
                            // error shown with the last argument true.
                            AutoConnectHelper.getInstance().reportFailure(61);
                            ConnectionInfoManager.ConnectionErrorNotifier.showConnectError(this, serverName, diff, true);
                        }
                        return Service.START_NOT_STICKY;
                    }
                }
                // Every other source, and checked sources that passed, connect with the values
                // from the intent.
                startConnection(regionId, connectPlanType, connectReason, (byte) connectSource, serverType, costScore, scene, regionName);
                break;
            case 2:
                boolean cancelViaUser = intent.getBooleanExtra("cancelViaUser", false);
                int disconnectReason = intent.getIntExtra("disconnectReason", 6);
                // The disconnect reason is recorded as the command type only in state 7.
                if (ConnectionInfoManager.getInstance().connectionState == 7) {
                    ConnectionInfoManager.getInstance().setCommandType(disconnectReason);
                } else {
                    ConnectionInfoManager.getInstance();
                }
                // Clears the request id and disposes both chains before anything else, so an
                // in-flight connect cannot start the VPN after this stop.
                resetConnection();
                if (cancelViaUser) {
                    if (debugLog) {
                        AppLogger.log("connlog:clickcancel by user");
                    }
                    ConnectionInfoManager.getInstance().stopCurrentConnection();
                    ConnectionInfoManager.getInstance().stopWithState(1);
                }
                // Reason 22 also sends scene report 11.
                if (22 == disconnectReason) {
                    sendSceneReport((byte) 11);
                }
                intent.getStringExtra("shortcutProfileUUID");
                // Hands the current state to onStateCleanup and then registers the ad scheduler; a
                // failure there is only printed, and the service stays sticky.
                syncConnectionState();
                try {
                    VpnAdLoader.registerScheduler();
                    break;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    break;
                }
            default:
                break;
        }
        return Service.START_STICKY;
    }

    /**
     * Each call creates and sends one ClickReport carrying the scene byte.
     */
    private static void sendSceneReport(byte sceneType) {
        new ClickReport(sceneType).report();
    }

    /**
     * Called for each state change the manager reports. State 7 disposes the connectivity probe,
     * so its error handler cannot later report 61 or 53 for that attempt. States 54 and 55 are not
     * broadcast, and every other state is posted as message 100 with its error code and message.
     */
    @Override 
    public final void onStatusChanged(int newState, int errorCode, String curErrorMessage) {
        Message msg;
        boolean sendEvent = true;
        VpnApiWrapper.getInstance();
        if (newState == 7) {
            cancelConnectivityTest();
        } else if (newState == 55) {
            sendEvent = false;
        } else if (newState == 54) {
            sendEvent = false;
        }
        if (sendEvent) {
            msg = mainHandler.obtainMessage(100);
            msg.arg1 = newState;
            msg.arg2 = errorCode;
            msg.obj = curErrorMessage;
            msg.sendToTarget();
        }
        // States 14 and 17 also set status code 23 after the broadcast has been queued.
        if (newState == 14 || newState == 17) {
            ConnectionInfoManager.getInstance().setStatusCode(23);
        }
    }

    /**
     * Posts a connect to the main looper. The value named playType lands in startConnection's
     * flowType slot, with plan type 0, scene 0 and an empty app name. Nothing is posted before
     * onCreate has created workHandler.
     */
    final void scheduleConnect(final String regionId, final int playType, final byte entrance, final int serverType, final int score) {
        if (this.workHandler != null) {
            this.workHandler.post(new Runnable() {
                @Override
                public final void run() {
                    startConnection(regionId, 0, playType, entrance, serverType, score, (byte) 0, "");
                }
            });
        }
    }

    /**
     * Server info changes reach state clients as onInfoUpdated through message 101.
     */
    @Override 
    public final void onServerUpdate() {
        VpnApiWrapper.getInstance();
        sendCommand(101);
    }

    /**
     * Message 102 becomes onPlanUpdated on every plan callback.
     */
    @Override
    public final void onConnectStart() {
        sendCommand(102);
    }

    /**
     * Message 103 becomes onPlanStatusUpdated on every plan callback.
     */
    @Override
    public final void onConnectStop() {
        sendCommand(103);
    }

    /**
     * arg1 and arg2 are set to -2; the handler reads them only for message 100, so they have no
     * effect on messages 101 to 103.
     */
    private static void sendCommand(int commandId) {
        Message msg = mainHandler.obtainMessage(commandId);
        msg.arg1 = -2;
        msg.arg2 = -2;
        msg.sendToTarget();
    }

    // Busy-waits up to 3 seconds for the previous connection to reach a settled state
    private static void waitForTransition() {
        // Takes the record before syncConnectionState runs and then polls its lastState; a null
        // record returns at once. Idle states and states 7, 20, 52 and 17 end the wait, and after
        // 3000 ms it returns in any case.
        ConnectionRecord curConnection = ConnectionInfoManager.getInstance().getCurrentConnection();
        long startWait = System.currentTimeMillis();
        syncConnectionState();
        if (curConnection != null) {
            while (System.currentTimeMillis() - startWait < 3000 && !ConnectionStates.isIdleState(curConnection.lastState) && curConnection.lastState != 7 && curConnection.lastState != 20 && curConnection.lastState != 52 && curConnection.lastState != 17) {
            }
        }
    }

    /**
     * Posts to the main looper because a toast needs a looper thread, and verifyNetwork calls this
     * from an io thread.
     */
    private void showToast(final String message) {
        if (this.workHandler != null) {
            this.workHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastCompat.makeText(ConnectionService.this.context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Entry point for every connect. The order matters: the last profile is saved and the current
     * connection is flagged or stopped. resetConnection then invalidates any earlier request and
     * waitForTransition lets the old connection settle. Only after that is the new record built,
     * registered with connectTo and its id stored as currentRequestId, which both chains check
     * before acting.
     */
    final void startConnection(final String regionId, int planType, int flowType, byte entrance, int serverType, int costScore, byte socresType, String regionName) {
        if (debugLog) {
            AppLogger.log("connlog:rid:" + regionId + ", source:" + entrance + ", score:" + costScore);
        }
        // Sources 1, 2, 3, 8, 11, 14 and 15 store their parameters as the last profile; other
        // sources, such as 4 to 6, leave it unchanged.
        if (entrance == 1 || entrance == 2 || entrance == 3 || entrance == 8 || 11 == entrance || 14 == entrance || 15 == entrance) {
            ConnectProfile profile = new ConnectProfile();
            profile.createdAt = System.currentTimeMillis();
            profile.discountQuota = costScore;
            profile.regionId = regionId;
            profile.connectType = serverType;
            profile.scene = socresType;
            profile.appName = regionName;
            ConnectionInfoManager.getInstance().setLastProfile(profile);
        }
        int curState = ConnectionInfoManager.getInstance().connectionState;
        // In state 7, flow types 4, 5 and 6 are only recorded as the command type. Any other flow
        // type falls through to default, where it matches neither 4 nor 5. Outside state 7, flow
        // types 4 and 5 stop the current connection with the flow type as the state, so flow 4
        // calls stopWithState(4).
        switch (curState) {
            case 7:
                if (flowType == 5 || flowType == 4 || flowType == 6) {
                    ConnectionInfoManager.getInstance().setCommandType(flowType);
                    break;
                }
            default:
                if (flowType == 5 || flowType == 4) {
                    ConnectionInfoManager.getInstance().stopCurrentConnection();
                    ConnectionInfoManager.getInstance().stopWithState(flowType);
                    break;
                }
        }
        resetConnection();
        waitForTransition();
        ConnectionInfoManager.getInstance().prepareConnection();
        boolean enableReconnectToast = false;
        // Sources 4 and 6 show the reconnecting toast and mark the record as dropped.
        if (entrance == 4) {
            showToast(this.context.getResources().getString(R.string.vpn_toast_connection_drop_reconnecting));
            enableReconnectToast = true;
        } else if (entrance == 6) {
            showToast(this.context.getResources().getString(R.string.vpn_toast_connection_drop_reconnecting));
            enableReconnectToast = true;
        }
        final ConnectionRecord request = new ConnectionRecord();
        request.lastServerName = ConnectionInfoManager.getInstance().getLastServerName();
        request.service = this;
        request.regionId = regionId;
        request.planType = planType;
        request.serverType = serverType;
        request.connectReason = flowType;
        request.category = entrance;
        request.costScore = costScore;
        request.scene = socresType;
        request.appName = regionName;
        // Source 16 marks the fallback as already tried on the record.
        if (entrance == 16) {
            request.fallbackTried = true;
        }
        request.dropped = enableReconnectToast;
        // A request made in state 7 waits 1000 ms before both chains start, and sources 4, 5 and 6
        // wait a random 500 to 999 ms. Other requests keep the record's own delays.
        if (curState == 7) {
            request.delayMillis = 1000;
            request.retryDelayMillis = 0;
        } else if (entrance == 4 || entrance == 5 || entrance == 6) {
            request.delayMillis = new Random().nextInt(500) + 500;
            request.retryDelayMillis = 0;
        }
        ConnectionInfoManager.getInstance().connectTo(request);
        // Both chains compare against this id from their io threads.
        this.currentRequestId = request.requestId;
        // Status 51 with the region id, and the running and stop-requested flags set to true, are
        // reported before either chain has run.
        ConnectionInfoManager.getInstance().onStatusChanged(51, regionId);
        ConnectionInfoManager.getInstance().setServiceRunning(true);
        ConnectionInfoManager.getInstance().setStopRequested(true);
        // Connectivity test, running alongside the config fetch below
        this.testSubscription = Observable.just(request).delay(request.delayMillis, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function() {
            private ConnectionRecord verifyNetwork(ConnectionRecord coreRequest) {
                // Status 59 marks the start of the probe. An interrupted probe leaves scanResult
                // null, which is treated as a pass with a cost of 0 ms.
                ConnectionInfoManager.getInstance().onStatusChanged(59, "");
                ProtectScanResults scanResult = null;
                try {
                    scanResult = ConnectivityProbe.runProbes(FreeVPNApplication.getInstance());
                } catch (InterruptedException e) {
                }
                long costTime = 0;
                if (scanResult != null) {
                    costTime = scanResult.elapsedMillis;
                }
                if (!coreRequest.isCurrent(ConnectionService.this.currentRequestId)) {
                    coreRequest = null;
                } else if (scanResult == null || !scanResult.hasFailures()) {
                    new ConnectivityReport((byte) 11, 0, (int) costTime, coreRequest.regionId).report();
                    // A pass sends report 11 with code 0 and pads the probe to at least 800 ms: a
                    // 300 ms probe sleeps another 500 ms, and one over 800 ms does not sleep.
                    long sleepRemain = 800 - costTime;
                    if (sleepRemain > 0) {
                        SystemClock.sleep(sleepRemain);
                    }
                } else {
                    // A failed probe reports 311, or 300 when its failures include NEED_TO_LOGIN.
                    // It records event 590, tells the user according to the source, marks the
                    // record failed and throws into the error consumer.
                    int errorCode = 311;
                    ConnectionRecord.recordEvent(coreRequest, 1, 590, "check net fail..");
                    if (scanResult.hasFailure(ProtectScanResults.ResultItem.NEED_TO_LOGIN)) {
                        errorCode = 300;
                    }
                    new ConnectivityReport((byte) 11, errorCode, (int) costTime, coreRequest.regionId).report();
                    if (coreRequest.category == 11) {
                        ConnectionInfoManager.ConnectionErrorNotifier.showErrorMessage(ConnectionService.this, ConnectionService.this.getString(R.string.vpn_mainpage_no_internet));
                    } else if (coreRequest.category == 14 || coreRequest.category == 15) {
                        coreRequest.onAutoConnectFailed();
                        ConnectionService.this.showToast(ConnectionService.this.context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                    }
                    coreRequest.markFailed();
                    throw ExceptionHelper.wrapOrThrow(new ConnectivityTestFailedException(scanResult.toString()));
                }
                return coreRequest;
            }

            @Override
            public final Object apply(Object record) {
                return verifyNetwork((ConnectionRecord) record);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object record) {
                // Status 60 marks a passed probe, set on the main thread.
                ConnectionRecord confirmedRequest = (ConnectionRecord) record;
                if (confirmedRequest != null) {
                    ConnectionInfoManager.getInstance().onStatusChanged(60, "");
                }
            }
        }, new Consumer() {
            @Override
            public final void accept(Object error) {
                Throwable connectFailedThrowable = (Throwable) error;
                // A ConnectivityTestFailedException sets status 61 and any other error sets 53.
                // Both then dispose the connect chain, so no VPN is started for this attempt.
                if (connectFailedThrowable instanceof ConnectivityTestFailedException) {
                    ConnectionInfoManager.getInstance().setStatusCode(61);
                } else {
                    ConnectionInfoManager.getInstance().setStatusCode(53);
                }
                ConnectionService.this.cancelConnectSubscription();
            }
        });
        // The connect chain fetches the config with retries, builds a session from it and then
        // starts the VPN if the record is still current. Failures inside the stages are folded
        // into the record instead of thrown, so the final consumer decides from the record's
        // fields.
        final Observable end = Observable.just(request).delay(request.delayMillis, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function() {
            private ConnectionRecord fetchConfig(ConnectionRecord coreRequest) {
                Exception t = null;
                OvpnConfig config = null;
                try {
                    // First attempt; an exception is kept in t, and the loop below retries.
                    config = VpnApiWrapper.getInstance().fetchConfig(coreRequest.regionId, coreRequest.costScore);
                } catch (Exception requestException) {
                    t = requestException;
                }
                try {
                    int times = 0;
                    // Up to three retries follow the first attempt, four fetches in all. The first
                    // wait is a random 1000 to 1999 ms, so a start of 1500 waits 1500, 3000 and
                    // 6000 ms, about 10.5 seconds in total.
                    long interval = new Random().nextInt(1000) + 1000;
                    // Retry with a doubling delay
                    while (config == null && times < 3) {
                        times++;
                        SystemClock.sleep(interval);
                        interval *= 2;
                        try {
                            config = VpnApiWrapper.getInstance().fetchConfig(coreRequest.regionId, coreRequest.costScore);
                        } catch (Exception eee) {
                            t = eee;
                        }
                    }
                    // On success the record carries the config, stamped with the requested plan
                    // type and region, and the region is prefetched with the cost score.
                    if (config != null) {
                        config.requestPlanType = coreRequest.planType;
                        config.requestRegionId = coreRequest.regionId;
                        coreRequest.config = config;
                        VpnApiWrapper.getInstance().prefetchConfig(coreRequest.regionId, coreRequest.costScore);
                        return coreRequest;
                    }
                    ConnectionRecord.recordEvent(coreRequest, 1, 705, "config null");
                    // The last exception wins; with no exception, the message says whether all
                    // retries ran. The throw is caught just below, so the chain continues with a
                    // record that has no config.
                    if (t != null) {
                        throw t;
                    } else if (times >= 3) {
                        throw RetrofitException.networkError(new IOException("get no config after all retry"));
                    } else {
                        throw RetrofitException.networkError(new IOException("get no config"));
                    }
                } catch (Exception ee) {
                    // toErrorInfo turns the failure into an event code. fatal is copied to the
                    // record even when no event is recorded.
                    ConnectionResult errorInfo = ConnectionService.toErrorInfo(ee);
                    coreRequest.fatalError = errorInfo.fatal;
                    if (errorInfo.success) {
                        ConnectionRecord.recordEvent(coreRequest, errorInfo.type, errorInfo.errorCode, errorInfo.errorMessage);
                    }
                }
                return coreRequest;
            }

            @Override
            public final Object apply(Object record) {
                return fetchConfig((ConnectionRecord) record);
            }
        }).map(new Function() {
            private ConnectionRecord createVpnProfile(ConnectionRecord coreRequest) {
                try {
                    // Without a config there is nothing to build; the record passes on and the
                    // final consumer treats it as failed.
                    if (coreRequest.config == null) {
                        return coreRequest;
                    }
                    String lineList = coreRequest.config.getRegion();
                    String lineContent = coreRequest.config.getOvpn();
                    // Builds the session from the ovpn text, the region, the record's profile
                    // options and the download and upload limits, then sets the config's id and
                    // pwd as credentials.
                    VpnSessionInfo session = VpnApiWrapper.getInstance().createSession(lineContent, lineList, coreRequest.profileOptions, coreRequest.config.getDownloadLimit().doubleValue(), coreRequest.config.getUploadLimit().doubleValue());
                    VpnApiWrapper.getInstance().setCredentials(session, coreRequest.config.getId(), coreRequest.config.getPwd());
                    // Tags the session with the requested region and plan and with the config's
                    // region and remote ip, and marks it not connected.
                    if (session != null) {
                        session.regionId = coreRequest.regionId;
                        session.requestMode = coreRequest.planType;
                        session.requestRegionId = coreRequest.config.getRegion();
                        session.serverAddress = coreRequest.config.getRemoteIp();
                        session.connected = false;
                    }
                    coreRequest.setProfile(session);
                    return coreRequest;
                } catch (Exception e) {
                    // Any exception while building leaves the record without a session, which the
                    // final consumer treats as a failed start.
                    return coreRequest;
                }
            }

            @Override
            public final Object apply(Object record) {
                return createVpnProfile((ConnectionRecord) record);
            }
        });
        this.connectSubscription = end.map(new Function() {
            private ConnectionRecord applyVpnConfig(ConnectionRecord currentRequest) {
                // Stale check: an empty current id (after resetConnection), a missing record id or
                // a mismatch clears the session. Nothing is then started, and the final consumer
                // takes its failure branch.
                if (TextUtils.isEmpty(ConnectionService.this.currentRequestId) || currentRequest == null || TextUtils.isEmpty(currentRequest.requestId) || !ConnectionService.this.currentRequestId.equals(currentRequest.requestId)) {
                    if (currentRequest != null) {
                        currentRequest.setProfile((VpnSessionInfo) null);
                    }
                } else if (!(currentRequest == null || currentRequest.getSessionInfo() == null)) {
                    // Locks on the service so that overlapping requests apply one at a time. The
                    // id is checked again inside the lock because a newer request may have
                    // replaced it while this one waited.
                    synchronized (currentRequest.service) {
                        VpnSessionInfo session = currentRequest.getSessionInfo();
                        if (session != null) {
                            session.connected = false;
                            session.connectReason = currentRequest.connectReason;
                            SessionCache.cacheSession(session);
                            VpnApiWrapper.getInstance().setTemporarySession(session);
                            if (currentRequest.isCurrent(ConnectionService.this.currentRequestId)) {
                                // started is what the final consumer uses to tell a launched VPN
                                // from a failed attempt. The remote ip is set as the current
                                // message and the active network is recorded before startVpn gets
                                // the session uuid.
                                currentRequest.started = true;
                                currentRequest.profileUuid = session.uuid.toString();
                                currentRequest.markStarted();
                                ConnectionInfoManager.getInstance().markConnectStart();
                                if (currentRequest.config != null) {
                                    ConnectionInfoManager.getInstance().setCurrentMessage(currentRequest.config.getRemoteIp());
                                }
                                currentRequest.startNetwork = ConnectionInfoManager.describeNetwork(NetworkUtil.getActiveNetworkInfo(FreeVPNApplication.getInstance()));
                                VpnApiWrapper.getInstance().startVpn(session.uuid.toString());
                            }
                        }
                    }
                }
                return currentRequest;
            }

            @Override
            public final Object apply(Object record) {
                return applyVpnConfig((ConnectionRecord) record);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object record) {
                ConnectionRecord finishedRequest = (ConnectionRecord) record;
                // A fatal config error cancels the probe and reports 56, then 53. Otherwise, a
                // record that is null, has no session or was not started counts as failed: 53 is
                // reported here only if the probe subscription is absent or disposed, and both
                // flags are cleared.
                if (finishedRequest != null && finishedRequest.fatalError) {
                    ConnectionService.this.cancelConnectivityTest();
                    ConnectionInfoManager.getInstance().setStatusCode(56);
                    ConnectionInfoManager.getInstance().setStatusCode(53);
                } else if (finishedRequest == null || finishedRequest.getSessionInfo() == null || !finishedRequest.started) {
                    if (ConnectionService.this.testSubscription == null || ConnectionService.this.testSubscription.isDisposed()) {
                        ConnectionInfoManager.getInstance().setStatusCode(53);
                    }
                    ConnectionInfoManager.getInstance().setServiceRunning(false);
                    ConnectionInfoManager.getInstance().setStopRequested(false);
                    ConnectionInfoManager.getInstance().stopCurrentConnection();
                }
            }
        }, new Consumer() {
            @Override
            public final void accept(Object error) {
                // An error from any stage ends like a failed start: 53 only if the probe is absent
                // or disposed, then the connection is stopped and both flags are cleared.
                if (ConnectionService.this.testSubscription == null || ConnectionService.this.testSubscription.isDisposed()) {
                    ConnectionInfoManager.getInstance().setStatusCode(53);
                }
                ConnectionInfoManager.getInstance().stopCurrentConnection();
                ConnectionInfoManager.getInstance().setServiceRunning(false);
                ConnectionInfoManager.getInstance().setStopRequested(false);
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public final void run() {
                ConnectionInfoManager.getInstance().stopCurrentConnection();
                ConnectionInfoManager.getInstance().setServiceRunning(false);
            }
        });
    }

    /**
     * Clears the id first, so a stage already inside its map call, which dispose does not undo,
     * fails its id check. Then the current connection is stopped and both chains are disposed.
     */
    final void resetConnection() {
        this.currentRequestId = null;
        ConnectionInfoManager.getInstance().stopCurrentConnection();
        cancelConnectivityTest();
        cancelConnectSubscription();
    }

    /**
     * Disposes and drops the probe subscription; a null or already disposed one is left as it is.
     */
    private void cancelConnectivityTest() {
        if (this.testSubscription != null && !this.testSubscription.isDisposed()) {
            this.testSubscription.dispose();
            this.testSubscription = null;
        }
    }

    private void cancelConnectSubscription() {
        if (this.connectSubscription != null && !this.connectSubscription.isDisposed()) {
            this.connectSubscription.dispose();
            this.connectSubscription = null;
        }
    }

    /**
     * Passes the manager's current state to onStateCleanup; called before waitForTransition's wait
     * and after a disconnect.
     */
    private static void syncConnectionState() {
        int state = ConnectionInfoManager.getInstance().connectionState;
        ConnectionInfoManager.getInstance();
        ConnectionInfoManager.onStateCleanup(state);
    }

    /**
     * Wires the service into the singletons. The work handler, context and handler reference come
     * first because the broadcasts and toasts use them. Next come the manager as VPN message,
     * traffic and server-info listener, the VPN service binding and the optional network tracker.
     * Last are the listeners that feed onStatusChanged and the plan messages.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs this service in its own process (:FreeVPNService_usa), which the application
        // set up in its onCreate; in any other process (the whole app in one) that set-up is done here.
        if (!ProcessInfo.isVpnServiceProcess()) {
            FreeVPNApplication.getInstance().initServiceProcess();
        }
        this.workHandler = new Handler(Looper.getMainLooper());
        this.context = FreeVPNApplication.getInstance();
        // A later instance replaces the reference, so broadcasts go to the newest service.
        mainHandler.serviceRef = new WeakReference<>(this);
        ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
        // Shows the notification for the state the manager already holds, right away.
        manager.updateNotification(manager.connectionState);
        VpnApiWrapper.getInstance().addMessageListener((VpnCallbacks.MessageListener) manager);
        VpnApiWrapper.getInstance().addTrafficListener((VpnCallbacks.TrafficListener) manager);
        VpnApiWrapper.getInstance().addServerInfoListener((VpnCallbacks.ServerInfoListener) manager);
        VpnApiWrapper.getInstance().bindVpnService();
        // When network reporting is on, the tracker records the network at start: its description,
        // start time and a fresh random session id. For network type 1 it also records the SSID
        // and whether a password is needed. The tracker is enabled even when offline.
        if (NetworkReportConfig.isEnabled()) {
            NetworkStateTracker tracker = manager.profileManager;
            tracker.connected = NetworkUtil.isNetworkAvailable(tracker.appContext);
            if (tracker.connected) {
                tracker.networkInfoText = NetworkStateTracker.describeNetwork(NetworkUtil.getActiveNetworkInfo(tracker.appContext));
                tracker.startTime = System.currentTimeMillis();
                tracker.sessionId = UUID.randomUUID().toString();
                int networkType = NetworkUtil.getNetworkType(tracker.appContext);
                tracker.needPassword = false;
                tracker.ssid = "";
                if (networkType == 1) {
                    tracker.ssid = NetworkUtil.getWifiSsid(tracker.appContext);
                    tracker.needPassword = NetworkMonitor.needsPassword(tracker.appContext);
                }
            }
            tracker.enabled = true;
        }
        // Hands this instance to the manager and registers it for the manager's status callbacks.
        ConnectionInfoManager.getInstance().setConnectionService(this);
        ConnectionInfoManager.getInstance().addListener((VpnStatusListener) this);
        UserPlanService.getInstance().addListener(this);
    }

    /**
     * Undoes onCreate's listener registrations, kills both callback lists so no client receives
     * further broadcasts, and disposes both chains.
     */
    @Override 
    public void onDestroy() {
        ConnectionInfoManager manager = ConnectionInfoManager.getInstance();
        VpnApiWrapper.getInstance().removeTrafficListener((VpnCallbacks.TrafficListener) manager);
        VpnApiWrapper.getInstance().removeMessageListener((VpnCallbacks.MessageListener) manager);
        VpnApiWrapper.getInstance().removeServerInfoListener((VpnCallbacks.ServerInfoListener) manager);
        ConnectionInfoManager.getInstance().removeListener(this);
        UserPlanService.getInstance().removeListener(this);
        this.vpnCallbacks.kill();
        this.planCallbacks.kill();
        cancelConnectivityTest();
        cancelConnectSubscription();
    }
}
