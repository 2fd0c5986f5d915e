package com.cmcm.freevpn.vpnservice.service;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.vpnservice.VpnSessionInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * One connect attempt, from the request ConnectionService builds to its outcome: what was asked
 * (region, plan, server type, cost, source as category), the config and session it got, the state
 * log that failure reports carry, and the session stats once connected.
 *
 * The state log is a list of segments joined by '#': a state name with the milliseconds spent in
 * the state before it ("AUTH:1200"), an error code ("E:513" or "E:590:message"), a management
 * command ("M:...") or an error line of the engine ("L:code:line"). ConnectionInfoManager reads
 * the first "E:" code of it.
 */
public final class ConnectionRecord {
    private static final String TAG = "ConnectionRecord";

    public final String requestId = UUID.randomUUID().toString();
    public final String sessionId = UUID.randomUUID().toString();
    public Service service;

    public String regionId;
    public int planType;
    public int serverType;
    public int connectReason;
    public int category;
    public int costScore;
    public byte scene;
    public String appName;
    public String lastServerName;
    public long delayMillis;
    public long retryDelayMillis;
    /**
     * Set on the fallback connect after a tun failure, so it is tried once.
     */
    public boolean fallbackTried;
    /**
     * Set on a reconnect after a drop; the connected toast then says the connection is back.
     */
    public boolean dropped;

    public OvpnConfig config;
    public boolean fatalError;
    public UUID profileOptions;
    public boolean started;
    public String profileUuid;

    public long startedAt;
    public long connectStart;
    public long connectEnd;
    public int udpWindowCount;
    public long udpWindowMillis;
    public String startNetwork;
    public String currentNetwork;
    public boolean networkChanged;
    public String message;
    public volatile Bitmap pendingTag;

    public int lastState = -2;
    public int statusCode;
    public int reconnectMode;
    public boolean connected;
    public boolean retrying;
    /**
     * Marked as unstable.
     */
    public boolean paused;
    public boolean pidErrorReported;
    public boolean permissionRevoked;
    public boolean tunFailed;
    public boolean dialogShown;
    public int errorCount;
    public int authErrorCount;
    /**
     * The milliseconds logged with the states so far.
     */
    public long elapsedTime;

    private VpnSessionInfo sessionInfo;
    private SessionStats sessionStats;
    private final StringBuilder stateLog = new StringBuilder();
    /**
     * The outcome addState gives (1 connected, 2 network lost, 8 stopped); 0 while the attempt is
     * open.
     */
    private byte outcome;
    private int outcomeReason;
    /**
     * Set by markFailed: an error was seen. The attempt stays open, so the state that ends it
     * still reports the failure.
     */
    private boolean failed;
    private volatile boolean closed;

    public boolean isCurrent(String currentRequestId) {
        return !TextUtils.isEmpty(currentRequestId) && currentRequestId.equals(requestId);
    }

    public synchronized void setProfile(VpnSessionInfo session) {
        sessionInfo = session;
    }

    public synchronized VpnSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Adds an event to the record's state log; type 1 is an error code, 2 a management command,
     * any other an error line. Does nothing without a record.
     */
    public static void recordEvent(ConnectionRecord record, int type, int code, String message) {
        if (record == null) {
            return;
        }
        String text = clean(message);
        String segment;
        if (type == 1) {
            segment = "E:" + code + (text.isEmpty() ? "" : ":" + text);
        } else if (type == 2) {
            segment = "M:" + text;
        } else {
            segment = "L:" + code + ":" + text;
        }
        record.appendLog(segment);
    }

    /**
     * Adds the state, the time spent in the one before it and its message to the state log.
     */
    public synchronized void logState(int type, int state, String message, long elapsed) {
        elapsedTime += elapsed;
        String text = clean(message);
        appendLog(ConnectionStates.toStateName(state) + ":" + elapsed + (text.isEmpty() ? "" : ":" + text));
    }

    public synchronized String getStateLog() {
        return stateLog.toString();
    }

    /**
     * Notes in the state log that the profile was started.
     */
    public void markStarted() {
        logState(0, 58, profileUuid, 0L);
    }

    public synchronized void addState(byte state, int reason) {
        outcome = state;
        outcomeReason = reason;
    }

    public synchronized void markFailed() {
        failed = true;
    }

    public synchronized boolean isDone() {
        return outcome != 0;
    }

    /**
     * Writes the outcome to the log.
     */
    public synchronized void notifyChanged() {
        Log.i(TAG, "connect " + sessionId + " region " + regionId + " source " + category
                + " outcome " + outcome + " reason " + outcomeReason + " failed " + failed + " state "
                + ConnectionStates.toStateName(lastState) + " log " + stateLog);
    }

    /**
     * An auto-connect (source 14 or 15) that failed: the auto-connect run ends and its failure is
     * reported with the step ConnectionService reports for the other auto-connect failures (61).
     */
    public void onAutoConnectFailed() {
        AutoConnectHelper.getInstance().reportFailure(61);
    }

    /**
     * After this the record takes no flag any more.
     */
    public void close() {
        closed = true;
    }

    /**
     * Fetches the flag image at flagUrl (on the calling thread) for the connection notification.
     * A failed fetch leaves no flag.
     */
    public void loadFlag(String flagUrl) {
        if (TextUtils.isEmpty(flagUrl)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(flagUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                Bitmap flag = BitmapFactory.decodeStream(in);
                if (flag != null && !closed) {
                    pendingTag = flag;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "flag " + flagUrl + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Starts the session stats of this connection.
     */
    public synchronized void markConnected() {
        SessionStats stats = new SessionStats();
        stats.sessionId = sessionId;
        stats.regionId = regionId;
        stats.profileName = profileUuid;
        stats.sourceApp = appName;
        stats.connectType = serverType;
        stats.discountQuota = costScore;
        stats.uuid = sessionInfo != null && sessionInfo.uuid != null ? sessionInfo.uuid.toString() : profileUuid;
        stats.wifiSsid = NetworkUtil.getWifiSsid(service);
        stats.startTime = System.currentTimeMillis();
        sessionStats = stats;
    }

    public synchronized void setConnectedTime(long time) {
        if (sessionStats != null) {
            sessionStats.startTime = time;
        }
    }

    public synchronized SessionStats getSessionStats() {
        return sessionStats;
    }

    /**
     * True from markConnected until the session is reported.
     */
    public synchronized boolean isSessionActive() {
        return sessionStats != null && !sessionStats.reported;
    }

    private synchronized void appendLog(String segment) {
        if (stateLog.length() > 0) {
            stateLog.append('#');
        }
        stateLog.append(segment);
    }

    private static String clean(String text) {
        return text == null ? "" : text.replace('#', ' ');
    }
}
