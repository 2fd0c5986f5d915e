/*
 * Tracks the VPN connection lifecycle in one process-wide singleton that the VPN engine feeds with
 * state names, log lines and traffic figures. onStateChanged is the central path: it maps a state
 * name to a numeric code, decides on auto-reconnect or fallback reconnects, reports disconnects
 * and failures, then stores previousState and connectionState and notifies registered listeners.
 * onMessage classifies engine log lines into error codes on the current ConnectionRecord, and
 * onEventMainThread reacts to network changes by closing the record when offline and reconnecting
 * with the last profile when the network quickly returns. Many methods synchronize on the
 * instance, so callbacks, listener registration and connectTo are serialized; an attempt must be
 * registered through connectTo before events are attributed to it.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.analytics.report.ConnectEventLog;
import com.cmcm.freevpn.analytics.report.DisconnectLog;
import com.cmcm.freevpn.analytics.report.ReportQueue;
import com.cmcm.freevpn.connection.ConnectedItem;
import com.cmcm.freevpn.connection.ConnectionHistoryDao;
import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.events.NetworkChangeEvent;
import com.cmcm.freevpn.feature.FeatureTracker;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.cmcm.freevpn.region.RegionQuotaTracker;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.report.AppInfoReporter;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.VPNDropActivity;
import com.cmcm.freevpn.ui.VPNQuickConnectErrorActivity;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.cmcm.freevpn.util.FlagUrlUtil;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.vpnservice.NetworkStateTracker;
import com.cmcm.freevpn.vpnservice.SessionCache;
import com.cmcm.freevpn.vpnservice.VpnApiWrapper;
import com.cmcm.freevpn.vpnservice.VpnCallbacks;
import com.cmcm.freevpn.vpnservice.VpnSessionInfo;
import com.cmcm.freevpn.vpnservice.listener.VpnStatusListener;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;
import com.cmsecurity.essential.config.RemoteConfig;
import com.cmsecurity.essential.task.TaskExecutor;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements the engine callbacks so traffic arrives in onTraffic, log lines in onMessage and
 * state names in onStateChanged; all three write the same record and session fields.
 */
public class ConnectionInfoManager implements VpnCallbacks.TrafficListener, VpnCallbacks.MessageListener, VpnCallbacks.ServerInfoListener {
	/**
	 * Gates AppLogger output only; static and never reassigned in this class.
	 */
	private static boolean debugLogEnabled = true;
	/**
	 * Gates log-line classification in onMessage and state-log recording in onStateChanged; when
	 * false, stateLog stays empty and no error codes are derived.
	 */
	private static boolean parseLogEnabled = true;
    /**
     * Numeric state produced by the name switch in onStateChanged (for example 7 for CONNECTED, 0
     * for NOPROCESS); only onStateChanged assigns it, and getters and notification code read it.
     */
    public int connectionState = 0;
	/**
	 * The state before the last stored transition; passed with connectionState to every listener.
	 */
	private int previousState = 0;
	/**
	 * Last known online flag, seeded in the constructor and compared with each NetworkChangeEvent
	 * so that only real online/offline transitions trigger the reconnect or drop logic.
	 */
	volatile boolean networkOnline = false;
	/**
	 * Time the network went offline while a record was connected; 0 means no quick reconnect is
	 * pending, and connectTo resets it for deliberate new connections.
	 */
	volatile long lastDisconnectTime = 0;
    /**
     * How long after lastDisconnectTime a resumed network may still reconnect; reloaded from
     * remote config on every resume, default 10000 ms.
     */
    long reconnectWindowMillis = 10000L;

    private String mCurrentServerName = "";
    /**
     * Engine session captured on entering state 7; getCurrentServerName reads its name.
     */
    private VpnSessionInfo currentSessionInfo;

    /**
     * Wall-clock time of the latest transition into state 7, copied into the record by
     * setConnectedTime.
     */
    long connectedAt;
	
	/**
	 * Latest totals and speeds from onTraffic, written only while the screen is on; bytesIn and
	 * bytesOut become the session's byte counts at disconnect.
	 */
	long bytesIn;
	long bytesOut;
	long speedIn;
	long speedOut;
	/**
	 * Stats of the live session, set on entering state 7 and set to null after the disconnect
	 * report, which stops onTraffic from updating it.
	 */
	SessionStats currentSession;
	/**
	 * The attempt being tracked, set by connectTo; almost every path null-checks it because events
	 * can arrive before any connectTo.
	 */
	ConnectionRecord currentConnection;
	/**
	 * Newest-first list of session stats capped at 50 by addSession; fillSessionStats sums over
	 * it.
	 */
	private ArrayList<SessionStats> sessionHistory = new ArrayList<SessionStats>();

	/**
	 * Network-state tracker asked to re-check the network on each non-VPN change event.
	 */
	NetworkStateTracker profileManager;
    /**
     * Profile of the latest connect request; its createdAt age decides whether a reconnect may
     * reuse it, and its connectType/discountQuota feed the discount flow.
     */
    ConnectProfile lastProfile;
	/**
	 * Newest-first profile list capped at 50 by addProfile.
	 */
	private ArrayList<ConnectProfile> profileHistory = new ArrayList<ConnectProfile>();
	/**
	 * Index of sessionHistory by uuid; addSession removes an entry when its session is evicted so
	 * both stay aligned.
	 */
	private HashMap<String, SessionStats> sessionsByName = new HashMap<String, SessionStats>();
	/**
	 * Every record passed to connectTo, newest first; nothing here trims it.
	 */
	private ArrayList<ConnectionRecord> connectionHistory = new ArrayList<ConnectionRecord>();
	/**
	 * Time of the previous logged state, used to compute the elapsed value stored with each state
	 * log.
	 */
	volatile long lastStateChangeTime = 0;
	
	/**
	 * A Vector so single add, remove and contains calls are synchronized even outside the instance
	 * monitor.
	 */
	private Vector<VpnStatusListener> listeners = new Vector<VpnStatusListener>();

    // set while a state change is being processed
    private volatile boolean stateChanging = false;

    /**
     * Application context, so it outlives any activity; handler targets the main looper for toasts
     * and delayed notification work.
     */
    Context context;
    Handler handler;

    /**
     * Flags stored for the connection service; this class only sets and returns them.
     */
    private boolean serviceRunning;
	private boolean stopRequested;

    /**
     * Lazily created by getInstance and never replaced.
     */
    private static ConnectionInfoManager instance;

	/**
	 * Fixed at construction from whether the current process is the VPN service process.
	 */
	private boolean autoConnectEnabled = ProcessInfo.isVpnServiceProcess();

    /**
     * Set by setConnectionService; the reconnect and fallback paths in onStateChanged call
     * resetConnection and scheduleConnect on it, and its presence also enables network re-checks.
     */
    ConnectionService connectionService;

    /**
     * Supplies the quota status passed in the reconnect intent built after a network resume.
     */
    private AccountPlanListener accountPlan = PlanAwareVpnProxy.getInstance();

    /**
     * Runs once through getInstance; registering with the EventBus default instance is what
     * delivers NetworkChangeEvent to onEventMainThread on the main thread.
     */
    private ConnectionInfoManager() {
        context = FreeVPNApplication.getInstance();
        handler = new Handler(Looper.getMainLooper());
        // Seeds the online flag so the first change event is compared against the real state
        // rather than false.
        networkOnline = NetworkUtil.isNetworkAvailable(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
        profileManager = NetworkStateTracker.getInstance();
    }

    /**
     * Synchronized so two threads calling it first cannot build two instances, which would
     * register twice with the EventBus.
     */
    public synchronized static ConnectionInfoManager getInstance() {
        if (instance == null) {
            instance = new ConnectionInfoManager();
        }
        return instance;
    }

    /**
     * Broadcasts command 6 with the granted quota and server on the service task action; used as
     * the callback of requestDiscount when a discount connection completes, and a failed broadcast
     * is ignored.
     */
    private void sendDiscountBroadcast(int discountQuota, String server) {
        Intent intent = new Intent("VPN_SERVICE_TASK_usa");
        intent.putExtra("COMMAND", 6);
        intent.putExtra("discountQuota", discountQuota);
        intent.putExtra("server", server);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Hands the activity launch to TaskExecutor with the error count and elapsed value truncated
     * to short; onMessage posts this through the main handler after a replay-window error.
     */
    private void reportConnectionDrop(final short dropCount, final short dropSeconds) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VPNDropActivity.launch(context, dropCount, dropSeconds);
            }
        });
    }
	
	/**
	 * Adds the listener at most once, then immediately replays the current state pair and a server
	 * update so a new listener sees the state without waiting for the next transition; the replay
	 * is skipped for null.
	 */
	public final synchronized void addListener(VpnStatusListener listener) {
		if(!listeners.contains(listener)) listeners.add(listener);

        if (listener != null) {
            listener.onStatusChanged(this.connectionState, this.previousState, "");
            listener.onServerUpdate();
        }
	}

	/**
	 * Removing a listener that was never added is a no-op.
	 */
	public final synchronized void removeListener(VpnStatusListener listener) {
		if(listeners.contains(listener)) listeners.remove(listener);
	}

	/**
	 * The stored service must be set before a reconnect or fallback path in onStateChanged runs,
	 * because those paths call it directly.
	 */
	public final synchronized void setConnectionService(ConnectionService service) {
		connectionService = service;
	}
	
	public final synchronized void setServiceRunning(boolean running) {
		serviceRunning = running;
	}
	
	public final synchronized boolean isServiceRunning() {
		return serviceRunning;
	}
	
	public final synchronized void setStopRequested(boolean requested) {
		stopRequested = requested;
	}
	
	public final synchronized boolean isStopRequested() {
		return stopRequested;
	}
	
	/**
	 * Returns the server name only while connected (state 7) and a session was captured on
	 * connect; in every other state it returns an empty string.
	 */
	public final synchronized String getCurrentServerName() {
        if (connectionState == 7 && currentSessionInfo != null) {
            return currentSessionInfo.name.toString();
        } else {
            return "";
        }
	}

    /**
     * Reads the connectRetryMax field of the engine's last session, or an empty string when there
     * is none.
     */
    public static String getCurrentServerIp() {
        VpnSessionInfo session = VpnApiWrapper.getInstance().getLastSession();
        return session != null ? session.connectRetryMax : "";
    }

    /**
     * Returns the last session's downloadLimit, or -1 when there is no session so callers can tell
     * missing from zero.
     */
    public static double getCurrentSpeedIn() {
        VpnSessionInfo session = VpnApiWrapper.getInstance().getLastSession();
        return session != null ? session.downloadLimit : -1D;
    }

    /**
     * Returns the last session's uploadLimit, or -1 when there is no session.
     */
    public static double getCurrentSpeedOut() {
        VpnSessionInfo session = VpnApiWrapper.getInstance().getLastSession();
        return session != null ? session.uploadLimit : -1D;
    }

    /**
     * Builds a network label for comparing the network at disconnect with the one at start: type
     * "MOBILE" with extra "internet" gives "MOBILE_internet"; with only one part non-empty that
     * part alone is used, and null info or both parts empty give null.
     */
    public static String describeNetwork(NetworkInfo info) {
		String returnValue = null;
		if (info != null) {
			if (TextUtils.isEmpty(info.getTypeName()) == false && TextUtils.isEmpty(info.getExtraInfo()) == false)
				returnValue = info.getTypeName() + "_" + info.getExtraInfo();
			else if (TextUtils.isEmpty(info.getTypeName()) == false)
				returnValue = info.getTypeName();
			else if (TextUtils.isEmpty(info.getExtraInfo()) == false)
				returnValue = info.getExtraInfo();
		}

		return returnValue;
	}

	/**
	 * Also prepends the profile to profileHistory, so every profile set here is searchable later.
	 */
	public final synchronized void setLastProfile(ConnectProfile profile) {
		this.lastProfile = profile;
		addProfile(profile);
	}
	
	public final synchronized String getLastServerName() {
		return lastProfile != null ? lastProfile.profileName : null;
	}

	/**
	 * Registers a new attempt: finishes the previous record, prepends the new one to
	 * connectionHistory, stamps its start time and UDP window settings from remote config, starts
	 * loading its flag, and clears any pending quick reconnect.
	 */
	public final synchronized void connectTo(final ConnectionRecord connect) {
		
		// finalize any unfinished connection
		if (currentConnection != null) {
			// An unfinished previous attempt first gets state 8 with reason 6 through
			// stopAfterError, so its outcome is recorded before it is closed.
			if (!currentConnection.isDone()) stopAfterError();
			currentConnection.close();
			// Dropping the old record's pending tag keeps it from being copied into a later
			// notification.
			currentConnection.pendingTag = null;
		}
		
		// initialize connection record
		connectionHistory.add(0, connect);
		currentConnection = connect;
		// startedAt is the base for the elapsed time sent in the failure report when this attempt
		// ends idle without connecting.
		currentConnection.startedAt = System.currentTimeMillis();
		currentConnection.udpWindowCount = RemoteConfig.getInt("cm_vpn", "udp_window_count", 6);
		// Remote value in seconds converted to milliseconds; the default 90 gives 90 * 1000L =
		// 90000, and the long literal keeps the product in long arithmetic.
		currentConnection.udpWindowMillis = RemoteConfig.getInt("cm_vpn", "udp_window_within_check_ts", 90)*1000L;
		
		// attempt to load server flag
	    RegionProfile regionProfile = RegionManager.getInstance().getRegionById(connect.regionId);
	    // The flag is only loaded when the region id is known to RegionManager; otherwise the
	    // record has no flag.
	    if (regionProfile != null) {
	    	final String flagUrl = FlagUrlUtil.buildUrl(regionProfile.phoneCountryCode, regionProfile.isoCode);
	    	
	    	// load the flag off the calling thread
			try {
				// Loading runs on TaskExecutor so the synchronized caller does not wait on I/O; a
				// rejected submission is ignored and the connection proceeds without a flag.
				TaskExecutor.execute(new Runnable() {
			    	@Override
			    	public void run() {
			    		connect.loadFlag(flagUrl);
			    	}
			    });
			} catch (Exception ignored) {
				// no-op
			}
	    }

        // Remove delay protection if we initiate a new connection intentionally.
	    lastDisconnectTime = 0;
	}
	
	/**
	 * Closes the record without touching connectionState or notifying listeners.
	 */
	public final synchronized void stopCurrentConnection() {
		if (currentConnection != null) {
			currentConnection.close();
        }
	}

    /**
     * Waits until a state change that another thread is processing has been handled (stateChanging
     * is set while onStateChanged runs), at most 3 s as ConnectionService.waitForTransition does, so
     * the next connection is recorded after it.
     */
    public final void prepareConnection() {
        long startWait = System.currentTimeMillis();
        // Busy-waits with yield rather than taking the monitor, so it can poll the volatile flag
        // while onStateChanged holds the lock; after 3000 ms it returns even if the flag is still
        // set.
        while (stateChanging && System.currentTimeMillis() - startWait < 3000) {
            Thread.yield();
        }
    }

	/**
	 * Marks the record paused; onStateChanged calls it on every idle state that has a record.
	 */
	public final synchronized void markCurrentUnstable() {
		if (currentConnection != null) currentConnection.paused = true;
	}
	
	/**
	 * Stores only the first start time: once connectStart is positive, later calls keep the
	 * earlier value.
	 */
	public final synchronized void markConnectStart() {
		if (currentConnection != null && currentConnection.connectStart <= 0) {
			currentConnection.connectStart = System.currentTimeMillis();
		}
	}
	
	/**
	 * Stores connectEnd once, on the first transition into state 7; together with connectStart it
	 * yields the connect spend time.
	 */
	private synchronized void clearConnectTime() {
		if (currentConnection != null && currentConnection.connectEnd <= 0) {
			currentConnection.connectEnd = System.currentTimeMillis();
		}
	}
	
	/**
	 * The stored message is later sent as the connection event's virtualIp when the state reaches
	 * 7.
	 */
	public final synchronized void setCurrentMessage(String message) {
		if (currentConnection != null) currentConnection.message = message;
	}
	
	/**
	 * Uses reason 6 for an attempt superseded by connectTo.
	 */
	private synchronized void stopAfterError() {
        stopWithState(6);
	}
    
    /**
     * Stores the reason and marks the record retrying, which makes the idle-state failure handling
     * in onStateChanged skip it; state 8 is added only if the record is not done and never
     * connected.
     */
    public final synchronized void stopWithState(int reason) {
		if (currentConnection != null) {
			currentConnection.statusCode = reason;
            currentConnection.retrying = true;
			if (!currentConnection.isDone()) {
                if (!currentConnection.connected) {
                    currentConnection.addState((byte) 8, reason);
                    currentConnection.notifyChanged();
                }
			}
		}
	}
	
	public final synchronized ConnectionRecord getCurrentConnection() {
		return currentConnection;
	}
	
	/**
	 * EventBus main-thread handler for connectivity changes; on API 21 and later the tunnel itself
	 * appears as a network of TYPE_VPN, and such events are ignored apart from logging.
	 */
	public synchronized void onEventMainThread(NetworkChangeEvent event) {
		boolean vpnOnApi21 = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			vpnOnApi21 = event.networkType == ConnectivityManager.TYPE_VPN;
		}

		if (debugLogEnabled) AppLogger.log("connlog:net chg online:" + event.online + ", is vpn type:" + vpnOnApi21);
		
		// Runs only when a non-VPN network goes offline, before any other check.
		if (!vpnOnApi21 && !event.online) {
			// A non-VPN network going offline closes the current record first; getInstance() here
			// returns this same object.
			getInstance().stopCurrentConnection();
		}

		// VPN network changed
		if (!vpnOnApi21) {
			// The process that runs ConnectionService, which is the only one when the whole app runs in one.
			if (ProcessInfo.isVpnServiceProcess() || connectionService != null) {
                // Network re-checks run only in the VPN service process or when a service is
                // attached.
                profileManager.checkNetworkChange();
            }

			// A live connection gets networkChanged set, which the disconnect report later turns
			// into reason 11.
			if (currentConnection != null && currentConnection.connected && !currentConnection.isDone()) {
				currentConnection.networkChanged = true;
			}

            // Compared before networkOnline is overwritten, so only an actual online/offline flip
            // counts as a change.
            boolean networkChanged = event.online != networkOnline;

            networkOnline = event.online;
			if (networkOnline) {
				if (networkChanged) {
                    // Read afresh on every resume so a remote change applies without restart.
                    reconnectWindowMillis = RemoteConfig.getInt("cm_vpn", "reconnect_duration_after_wifi_resume", 10000);
					// If the drop was at t and the network returns at t + 8000 with a 10000 ms
					// window, 8000 > 10000 is false, so a reconnect is considered; with
					// lastDisconnectTime 0 the difference is huge and nothing happens.
					boolean timeout = System.currentTimeMillis() - lastDisconnectTime > reconnectWindowMillis;

					if (!timeout && currentConnection != null && currentConnection.getSessionInfo() != null) {
						long now = System.currentTimeMillis();

						// True when quick-connect mode is off, in which case the last profile is
						// not reused.
						boolean quickConnect = !PrefManager.getInstance().isQuickConnectMode();
						// A pending permission prompt blocks the background reconnect, since the
						// user would have to approve it first.
						boolean needUserPermission = isVpnPermissionNeeded();

						boolean useLastProfile = false;
						int discountQuota = 0, serverType = 0;

						if (lastProfile != null) {
							// Remote minutes converted to ms: the default 5 gives 300000, so a
							// profile created more than five minutes ago is not reused.
							long reconnectDuration = RemoteConfig.getInt("cm_vpn", "reconnect_duration_v2", 5) * 60000L;
							long timeGap = now - lastProfile.createdAt;
							if (timeGap <= reconnectDuration && !quickConnect && !needUserPermission) {
								useLastProfile = true;
								serverType = lastProfile.connectType;
								discountQuota = lastProfile.discountQuota;
							}
						}

						if (useLastProfile) {
                            // Asks the service to connect again to the region of the current
                            // record, using the last profile's connect type and discount quota.
                            context.startService(ConnectionService.createConnectIntent(FreeVPNApplication.getInstance(),
                                    currentConnection.regionId, accountPlan.getQuotaStatus(), -1, 4, serverType, discountQuota));
                            // Marks the record so it is known to be a reconnect started by a
                            // network resume.
                            currentConnection.reconnectMode = 1;

                            FeatureTracker.begin();
                            FeatureTracker.markStart();

                            FeatureTracker.begin();
                            FeatureTracker.markEnd();
						}
					}
					// Cleared after any resume so a second resume does not reconnect again for the
					// same drop.
					lastDisconnectTime = 0;
				}
				// The online path ends here; the offline steps below run only when the network is
				// down.
				return;
			}

			// Going offline
			int last = connectionState;
			if (networkChanged) {
				// The drop time is recorded only for a connected record whose statusCode is not 1,
				// the value the disconnect path treats as a manual stop, so a user stop never
				// triggers a quick reconnect.
				if (currentConnection != null && currentConnection.connected && currentConnection.statusCode != 1) {
					lastDisconnectTime = System.currentTimeMillis();
				}
			}
			
			// Sends the offline event before the record is closed.
			reportNetworkStatus();
			
			if (currentConnection != null) currentConnection.close();
			
			if (currentConnection != null && !currentConnection.isDone()) {
				if (!currentConnection.connected) {
					// An attempt that never connected gets state 2 with reason 6 so its outcome is
					// recorded.
					currentConnection.addState((byte) 2, 6);
					currentConnection.notifyChanged();
				}
			}
			
			// Stops the VPN; for pre-connect states it first reports status 23 through
			// setStatusCode.
			onStateCleanup(last);
		}
	}

    /**
     * VpnService.prepare returns null when the app already holds VPN permission and an intent when
     * the user must approve; an exception leaves the intent null and counts as not needed.
     */
    private boolean isVpnPermissionNeeded() {
        Intent intent = null;
        try {
            intent = VpnService.prepare(context);
        } catch (Exception ignored) {
            // no-op
        }

        return intent != null;
    }
	
    /**
     * Picks the region id from the engine session when present, else from the record, and sends an
     * offline event only when a record exists and the network is really unavailable.
     */
    private synchronized void reportNetworkStatus() {
    	String currentRegionId = "";
    	if (currentConnection != null && currentConnection.getSessionInfo() != null) {
    		currentRegionId = currentConnection.getSessionInfo().regionId;
    	} else if (currentConnection != null) {
    		currentRegionId = currentConnection.regionId;
    	}
		if (currentConnection != null && !NetworkUtil.isNetworkAvailable(context)) {
			ConnectEventLog log = new ConnectEventLog((byte) 3, 1, 0, currentRegionId);
			log.send();
		}
	}
	
	/**
	 * Shortcut with an empty message, used by onStateCleanup and the reconnect test task.
	 */
	public final synchronized void setStatusCode(final int newStatusCode) {
		onStatusChanged(newStatusCode, "");
	}

    /**
     * Code 100 carries a log line and goes to onMessage; any other code is turned into a name by
     * ConnectionStates.toStateName and mapped back to a number by the switch in onStateChanged.
     */
    public final synchronized void onStatusChanged(int newStatusCode, String message) {
        switch (newStatusCode) {
            case 100:
                onMessage(message);
                break;
            default:
                onStateChanged(ConnectionStates.toStateName(newStatusCode), message);
        }
    }
    
    /**
     * Called with the monitor held from onStateChanged; the message passed is the record's state
     * log, not the engine message.
     */
    private void notifyListeners(String message) {
    	for (VpnStatusListener listener : listeners) {
    		listener.onStatusChanged(connectionState, previousState, message);
    	}
    }
    
    /**
     * Sends a server update to every listener; onTraffic calls it on each screen-on tick.
     */
    synchronized private void notifyListenersDisconnected() {
    	for (VpnStatusListener listener : listeners) {
    		listener.onServerUpdate();
    	}
    }
    
    @Override
    public final void onTraffic(long rawDown, long rawUp, long newDown, long newUp) {
        if (DeviceInfo2.isScreenOn(context)) {
            bytesIn = rawDown;
            bytesOut = rawUp;
            speedIn = newDown;
            speedOut = newUp;

            // Copied to a local so a concurrent disconnect setting currentSession to null cannot
            // affect this tick.
            SessionStats session = currentSession;
            if (connectionState == 7 && session != null) {
                session.duration = System.currentTimeMillis() - session.startTime;

                // reported speeds are halved before use
                float halfSpeedIn = speedIn / 2.0F;
                session.maxSpeedIn = Math.max(session.maxSpeedIn, halfSpeedIn);
                // Speed 300000 halves to 150000, which meets the 102400 threshold, so 300000 is
                // added and the sample count rises by 2; fillSessionStats later divides total by
                // samples, giving back 150000.
                if (halfSpeedIn >= speedThreshold) {
                    session.highSpeedIn += speedIn;
                    session.highSpeedInSamples += 2L;
                }
                float halfSpeedOut = speedOut / 2.0F;
                session.maxSpeedOut = Math.max(session.maxSpeedOut, halfSpeedOut);
                if (halfSpeedOut >= speedThreshold) {
                    session.highSpeedOut += speedOut;
                    session.highSpeedOutSamples += 2L;
                }
            }
            // Listeners get a server update on every screen-on tick, whether or not a session is
            // live.
            notifyListenersDisconnected();
        }
    }

    /**
     * Posted to the main handler because toasts need a looper thread and callers may run
     * elsewhere.
     */
    private void showToast(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastCompat.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

	@Override
    public final synchronized void onMessage(String line) {
    	if (debugLogEnabled) AppLogger.log("newLog:" + line);

        if (parseLogEnabled) {
            boolean errorLine = false;
            boolean pidError = false;
            boolean managementCommand = false;
			int errorCode = 0;

			// the first matching pattern decides the error code
			if (!line.contains("Opening tun interface")) {
				// Management command lines are recorded later as type-2 events with the prefix
				// removed.
				if (!TextUtils.isEmpty(line) && line.contains("MANAGEMENT: CMD")) {
					managementCommand = true;
				} else if (line.toLowerCase().contains("could not add dns server")) {
					// Each branch tests the lowercased line, and order decides ties: a line with
					// "fatal tls error:" matches 576 before the later "tls error:" test for 577.
					errorCode = 501;
				} else if (line.toLowerCase().contains("could not configure ip address")) {
					errorCode = 502;
				} else if (line.toLowerCase().contains("error getting proxy")) {
					errorCode = 503;
				} else if (line.toLowerCase().contains("unrecognized route cmd")) {
					errorCode = 504;
				} else if (line.toLowerCase().contains("not parse management password")) {
					errorCode = 505;
				} else if (line.toLowerCase().contains("routes are broken")) {
					errorCode = 506;
				} else if (line.toLowerCase().contains("local ip address unset and received")) {
					errorCode = 507;
				} else if (line.toLowerCase().contains("error parsing dns server ip")) {
					errorCode = 508;
				} else if (line.toLowerCase().contains("route rejected")) {
					errorCode = 509;
				} else if (line.toLowerCase().contains("failed to open the tun")) {
					errorCode = 510;
				} else if (line.toLowerCase().contains("this should not happen")) {
					errorCode = 511;
				} else if (line.toLowerCase().contains("illegal thread state")) {
					errorCode = 512;
				} else if (line.toLowerCase().contains("interruptedexception")) {
					errorCode = 513;
				} else if (line.toLowerCase().contains("process exited with exit value")) {
					errorCode = 514;
				} else if (line.toLowerCase().contains("error writing minivpn binary")) {
					errorCode = 515;
				} else if (line.toLowerCase().contains("failed to make openvpn executable")) {
					errorCode = 516;
				} else if (line.toLowerCase().contains("but only tun is possible")) {
					errorCode = 517;
				} else if (line.toLowerCase().contains("does not support the vpnservice api")) {
					errorCode = 518;
				} else if (line.toLowerCase().contains("profile specified in shortcut not found")) {
					errorCode = 519;
				} else if (line.toLowerCase().contains("keychain access error")) {
					errorCode = 520;
				} else if (line.toLowerCase().contains("error signing with android keystore")) {
					errorCode = 521;
				} else if (line.toLowerCase().contains("vpn permission revoked by os")) {
					errorCode = 522;
				} else if (line.toLowerCase().contains("on some custom ics images")) {
					errorCode = 523;
				} else if (line.toLowerCase().contains("open tun device without ip")) {
					errorCode = 524;
				} else if (line.toLowerCase().contains("no profile to start")) {
					// Codes here do not follow numeric order; each is tied only to its phrase.
					errorCode = 555;
				} else if (line.toLowerCase().contains("permission dialog cancel")) {
					errorCode = 556;
				} else if (line.toLowerCase().contains("permission dialog press home cancel")) {
					errorCode = 568;
				} else if (line.toLowerCase().contains("no profile to real start")) {
					errorCode = 557;
				} else if (line.toLowerCase().contains("no vpn support image")) {
					errorCode = 558;
				} else if (line.toLowerCase().contains("connection timed out")) {
					errorCode = 565;
				} else if (line.toLowerCase().contains("have been connect-retry-max")) {
					errorCode = 525;
				} else if (line.toLowerCase().contains("error in vpn profile check")) {
					errorCode = 561;
				} else if (line.toLowerCase().contains("prepare vpnservice intent exception")) {
					errorCode = 562;
				} else if (line.toLowerCase().contains("android establish() method returned null")) {
					errorCode = 563;
				} else if (line.toLowerCase().contains("restricted users cannot establish vpn")) {
					errorCode = 564;
				} else if (line.toLowerCase().contains("triggering management signal")) {
					errorCode = 572;
				} else if (line.toLowerCase().contains("triggering management exit")) {
					errorCode = 573;
				} else if (line.toLowerCase().contains("tcp send error")) {
					errorCode = 574;
				} else if (line.toLowerCase().contains("tls handshake failed")) {
					errorCode = 575;
				} else if (line.toLowerCase().contains("fatal tls error")) {
					errorCode = 576;
				} else if (line.toLowerCase().contains("tls error:")) {
					errorCode = 577;
				} else if (line.toLowerCase().contains("tls auth error")) {
					errorCode = 578;
				} else if (line.toLowerCase().contains("no_profile_in_profile_mgr")) {
					errorCode = 581;
				} else if (line.toLowerCase().contains("failed getting assets for archicture")) {
					errorCode = 582;
				} else if (line.toLowerCase().contains("abi reported by native libraries")) {
					errorCode = 583;
				} else if (line.toLowerCase().contains("/data/data/free.vpn.usa.unlock.proxy.leopard/cache/")
				        && line.toLowerCase().contains("syntax error")
				        && line.toLowerCase().contains("armeabi")) {
					errorCode = 584;
				} else if (line.toLowerCase().contains("permission denied (errno")) {
					errorCode = 585;
				} else if (line.toLowerCase().contains("cannot create interface")) {
					errorCode = 586;
				} else if (line.toLowerCase().contains("cannot set route")) {
					errorCode = 587;
				} else if (line.toLowerCase().contains("authenticate/decrypt packet error")) {
					errorCode = 592;
				} else if (!TextUtils.isEmpty(line)
						// exit notifications such as "SIGTERM[soft,remote-exit] received, process exiting" are not errors
						&& !line.toLowerCase().contains("explicit_exit_notification")
						&& !line.toLowerCase().contains("tls_exit")
						&& !line.toLowerCase().contains("received, process exiting")
						&& (line.toLowerCase().contains("error") || line.toLowerCase().contains("exit") || line.toLowerCase().contains("fatal"))) {
					// not a known message, classify it only by its content
					errorLine = true;
					// Generic error lines normally keep code 0, but these two phrase pairs give
					// 571 or 570, which sends them down the failure path below instead of the
					// plain event path.
					if (line.toLowerCase().contains("error") && line.toLowerCase().contains("does not require")) {
						errorCode = 571;
					} else if (line.toLowerCase().contains("error") && line.toLowerCase().contains("cannot find")) {
						errorCode = 570;
					}
				}
			}

			if (!line.toLowerCase().contains("tls key negotiation failed to occur")) {
				line.toLowerCase().contains("server poll timeout");
			}

			// A replay-window packet-id error is reported once per record as code 591, guarded by
			// pidErrorReported, and always sets pidError for the checks below.
			if (line.toLowerCase().contains("pid_err") && line.toLowerCase().contains("replay-window")) {
				if (currentConnection != null && !currentConnection.pidErrorReported) {
					new ConnectEventLog((byte) 50, 591, 0, currentConnection.regionId, "", (byte) 0, currentConnection.sessionId).sendNow();
					currentConnection.pidErrorReported = true;
				}
				pidError = true;
			}

			// Every known phrase gives a code of 501 or more, so this branch handles only lines
			// with no code: management commands and generic error lines.
			if (errorCode >= 0 && errorCode < 500) {

				if (managementCommand) {
					// mark in current connection
					String marked = line.replace("MANAGEMENT: CMD", "");

					// The event keeps the command text without its prefix, for example
					// "MANAGEMENT: CMD hold" becomes " hold".
					ConnectionRecord.recordEvent(currentConnection, 2, 0, marked);
				} else if (errorLine) {
					// record new error
					if (!TextUtils.isEmpty(line)) {
						if (line.startsWith("ERROR:")) {
							line = line.replace("ERROR:", "");
						}
						if (line.startsWith("MANAGEMENT:")) {
							line = line.replace("MANAGEMENT:", "MG_");
						}
					}

					// Generic error lines are stored with code -99 after the "ERROR:" prefix is
					// dropped or "MANAGEMENT:" is shortened to "MG_".
					ConnectionRecord.recordEvent(currentConnection, 4, -99, line);
				}
			} else {
				// Codes 584 to 587 and 510 are recorded with the line but do not mark the record
				// failed; all other codes mark it failed and keep the line only for 514 and 563.
				if (errorCode != 584 && errorCode != 585 && errorCode != 586 && errorCode != 587 && errorCode != 510) {
					if (currentConnection != null) currentConnection.markFailed();
					if (errorCode == 514 || errorCode == 563) {
						ConnectionRecord.recordEvent(currentConnection, 4, errorCode, line);
					}
				} else {
					ConnectionRecord.recordEvent(currentConnection, 4, errorCode, line);
				}

				// Each coded line also adds a type-1 event with the code and no text.
				ConnectionRecord.recordEvent(currentConnection, 1, errorCode, "");
			}

			// Second pass for follow-up flags, entered for any code of 500 or more and for
			// replay-window errors.
			if (errorCode >= 500 || pidError) {
                // A revoked permission counts only while connected in state 7; the disconnect
                // report then uses reason 9.
                if (errorCode == 522) {
                    if (currentConnection != null && currentConnection.connected && connectionState == 7) {
                        currentConnection.permissionRevoked = true;
                    }
                } else if (errorCode != 591 && !pidError && errorCode != 592) {
                    // A tun open failure sets tunFailed, which lets the idle handling in
                    // onStateChanged try one fallback reconnect.
                    if (errorCode == 510 && currentConnection != null) {
                        currentConnection.tunFailed = true;
                    }
                } else if (currentConnection != null && currentConnection.connected && connectionState == 7) {

                    // Authentication packet errors and replay-window errors are counted only while
                    // connected in state 7; errorCount feeds reason 10 in the disconnect report.
                    if (errorCode == 592) {
                        currentConnection.authErrorCount++;
                    } else {
                        currentConnection.errorCount++;
                    }

                    if (pidError) {
                        // The drop screen needs an active session, a record that is not retrying
                        // and no screen shown yet; dialogShown then keeps it to one per record.
                        if (currentConnection != null && currentConnection.isSessionActive()
                            && !currentConnection.retrying && !currentConnection.dialogShown && connectionState == 7) {

                            // show the connection drop dialog only once per connection
                            currentConnection.dialogShown = true;

                            // The error count and elapsed value are truncated to short for the
                            // drop screen.
                            final short apps = (short) currentConnection.errorCount;
                            final short sec = (short) (int) currentConnection.elapsedTime;

                            // Posted to the main handler and then passed to TaskExecutor by
                            // reportConnectionDrop, so the activity launch runs outside this
                            // synchronized method.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportConnectionDrop(apps, sec);
                                }
                            });
                        }
                    } else if (currentConnection.authErrorCount >= 2) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }
		}
    }
    
    @Override
    public final void onStateChanged(String state, String message) {
        synchronized (this) {
            if (debugLogEnabled) AppLogger.log("state:" + state + ", msg:" + message);
            stateChanging = true;
            boolean notificationUpdated = false;
            boolean fallbackReconnect = false;
            int serverType = 0;
            int connectionTime = 0;
            boolean notify = true;
            int newState;
            // multiple state names may map to one code
            switch (state) {
                case "CONNECTING":
                    newState = 1;
                    break;
                case "WAIT":
                    newState = 2;
                    break;
                case "AUTH":
                    newState = 3;
                    break;
                case "GET_CONFIG":
                    newState = 4;
                    break;
                case "ASSIGN_IP":
                    newState = 5;
                    break;
                case "ADD_ROUTES":
                    newState = 6;
                    break;
                case "CONNECTED":
                    newState = 7;
                    break;
                case "DISCONNECTED":
                    newState = 8;
                    break;
                case "RECONNECTING":
                    newState = 9;
                    break;
                case "EXITING":
                    newState = 10;
                    break;
                case "RESOLVE":
                    newState = 11;
                    break;
                case "TCP_CONNECT":
                    newState = 12;
                    break;
                case "NOPROCESS":
                    newState = 0;
                    break;
                case "GETTING_CONFIG":
                    newState = 51;
                    break;
                case "CHECKING_CONNECTIVITY":
                    newState = 59;
                    break;
                case "CONNECTIVITY_TEST_PASSED":
                    newState = 60;
                    break;
                case "CONNECTIVITY_TEST_FAILED":
                    newState = 61;
                    break;
                case "SERVER_API_FAIL":
                    newState = 53;
                    break;
                case "VPN_GENERATE_CONFIG":
                    newState = 13;
                    break;
                case "USER_VPN_PASSWORD_CANCELLED":
                    newState = 14;
                    break;
                case "USER_VPN_PERMISSION":
                    newState = 15;
                    break;
                case "USER_VPN_PASSWORD":
                    newState = 16;
                    break;
                case "USER_VPN_PERMISSION_CANCELLED":
                    newState = 17;
                    break;
                case "CONNECTRETRY":
                    newState = 18;
                    break;
                case "AUTH_FAILED":
                    newState = 19;
                    break;
                case "NONETWORK":
                    newState = 20;
                    break;
                case "SCREENOFF":
                    newState = 21;
                    break;
                case "USERPAUSE":
                    newState = 22;
                    break;
                case "DISCONNECT_SERVER_CHECK":
                    newState = 54;
                    break;
                case "INVALID_TCP_CONNECT":
                    newState = 55;
                    break;
                case "SERVER_API_ILLEGLE_DATE":
                    newState = 56;
                    break;
                case "START_PROFILE_SESSION":
                    newState = 58;
                    break;
                case "CONNECTERROR":
                    newState = 23;
                    break;
                case "USER_VPN_PERMISSION_AGREE":
                    newState = 24;
                    break;
                case "TRANSFER_UPDATE":
                    newState = 25;
                    break;
                case "INVALID":
                    newState = -2;
                    break;
                default:
                    // Unknown names map to -1 and INVALID to -2; both still go through the steps
                    // below.
                    newState = -1;
                    break;
            }

            // NOPROCESS arriving while in state 51 or 59 is dropped with no state change or
            // notification.
            if (newState == 0) {
                if (connectionState == 51 || connectionState == 59) {
                    stateChanging = false;
                    return;
                }
                // When the previous state was INVALID, a code-580 event is recorded for the
                // record.
                if (currentConnection != null && currentConnection.lastState == -2) {
                    ConnectionRecord.recordEvent(currentConnection, 1, 580, "");
                }
                showDelayedGradingHint();
            }
            // The connectivity check runs beside the connect; once connected (7, which cancels the
            // check in ConnectionService), a check state that comes late is dropped.
            if ((newState == 59 || newState == 60) && connectionState == 7) {
                stateChanging = false;
                return;
            }

            // Entering an idle state, as ConnectionStates defines it, refreshes the notification
            // with state 0 and marks it done so later steps do not refresh it again.
            if (ConnectionStates.isIdleState(newState)) {
                updateNotification(0);
                notificationUpdated = true;
            }

            String stateLog;
            if (parseLogEnabled) {
                // AUTH_FAILED records code 560 and SERVER_API_FAIL records 559 before the state is
                // logged.
                if (newState == 19) {
                    ConnectionRecord.recordEvent(currentConnection, 1, 560, "");
                } else if (newState == 53) {
                    ConnectionRecord.recordEvent(currentConnection, 1, 559, "");
                }
                long elapsed = 0L;
                long now = System.currentTimeMillis();
                // Elapsed time is measured from the previous state change unless the last state
                // was INVALID: a change at 1000 followed by one at 1450 stores 450 with the new
                // state.
                if (currentConnection != null && currentConnection.lastState != -2) {
                    elapsed = now - lastStateChangeTime;
                }
                lastStateChangeTime = now;
                ConnectionRecord record = currentConnection;
                if (record != null) {
                    record.logState(0, newState, message, elapsed);
                }
                if (currentConnection != null) {
                    stateLog = currentConnection.getStateLog();
                } else {
                    stateLog = "";
                }
            } else {
                stateLog = "";
            }

            // CONNECTRETRY is dropped in states 51, 59, 54, 0 and 23: nothing is stored or
            // notified, and only the flag is cleared.
            if (newState == 18 && (connectionState == 51 || connectionState == 59)) {
                stateChanging = false;
            } else if (newState == 18 && connectionState == 54) {
                stateChanging = false;
            } else if (newState == 18 && (connectionState == 0 || connectionState == 23)) {
                stateChanging = false;
            } else {
                boolean showGrading;
                int command;
                // RECONNECTING while connected becomes state 54 when the network is up: stop
                // reason 7 goes onto the session, the record turns retrying and the VPN is stopped
                // before deciding whether to reconnect.
                if (newState == 9 && connectionState == 7) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        newState = 54;
                        setCommandType(7);
                        if (currentConnection != null) {
                            currentConnection.retrying = true;
                        }
                        onStateCleanup(54);
                        if (currentConnection != null && currentSession != null) {
                            boolean needUserPermission = isVpnPermissionNeeded();
                            // Remote minutes to ms: defaults 5 and 115 give 300000 and 6900000.
                            long reconnectDuration = RemoteConfig.getInt("cm_vpn", "reconnect_duration_v2", 5) * 60000L;
                            long abnormalDuration = RemoteConfig.getInt("cm_vpn",
                                    "reconnect_duration_due_to_normal_mode_abnormal", 115) * 60000L;
                            // True when quick-connect mode is off, which rules out the automatic
                            // reconnect.
                            boolean quickConnect = !PrefManager.getInstance().isQuickConnectMode();
                            // The stored timestamp marks a pending reconnect; the next entry into
                            // state 7 sets it back to 0.
                            PrefManager.getInstance().setReconnectTimestamp(System.currentTimeMillis());
                            boolean showDrop;
                            boolean reconnect;
                            // Reconnect only with a last profile younger than the reconnect
                            // duration, quick-connect mode on and permission already granted;
                            // otherwise the drop is shown through the grading broadcast.
                            if (lastProfile != null && (int) (System.currentTimeMillis() - lastProfile.createdAt) <= reconnectDuration
                                    && !quickConnect && !needUserPermission) {
                                showDrop = false;
                                reconnect = true;
                            } else {
                                showDrop = true;
                                reconnect = false;
                            }
                            boolean sessionTooLong;
                            // A session older than the abnormal limit never reconnects: a two-hour
                            // session is 7200000 ms, above 6900000, so reconnect becomes false.
                            if ((int) (System.currentTimeMillis() - currentSession.startTime) > abnormalDuration) {
                                reconnect = false;
                                sessionTooLong = true;
                            } else {
                                sessionTooLong = false;
                            }
                            // Resets the service and schedules a new connect to the last profile's
                            // region with its connect type and discount; an empty region id
                            // schedules nothing.
                            if (reconnect) {
                                ConnectionService service = connectionService;
                                ConnectProfile profile = lastProfile;
                                service.resetConnection();
                                VpnApiWrapper.getInstance().getLastSession();
                                String regionId = profile.regionId;
                                int discountQuota = profile.discountQuota;
                                int connectType = profile.connectType;
                                if (!TextUtils.isEmpty(regionId)) {
                                    service.scheduleConnect(regionId, 7, (byte) 6, connectType, discountQuota);
                                }
                                showGrading = false;
                            } else {
                                showGrading = showDrop;
                            }
                            // The busy toast appears only when reconnect was allowed by profile
                            // age and settings but blocked by session length.
                            if (sessionTooLong && !showDrop) {
                                showToast(context.getResources().getString(R.string.vpn_toast_connection_drop_busy));
                            }
                            // Command 3 makes the later grading broadcast use the service task
                            // action.
                            command = 3;
                        } else {
                            command = 0;
                            showGrading = false;
                        }
                        // The converted state 54 is stored but listeners are not notified of it.
                        notify = false;
                    } else {
                        if (debugLogEnabled) AppLogger.log("reconnect not net");
                        command = 0;
                        showGrading = false;
                    }
                } else {
                    command = 0;
                    showGrading = false;
                }

                int discountQuota;
                boolean sendEvent;
                ConnectionEvent event;
                // First entry into CONNECTED: clears the reconnect timestamp, records timings and
                // region use, starts the discount flow, builds the connected event and updates the
                // notification.
                if (newState == 7 && connectionState != 7) {
                    PrefManager.getInstance().setReconnectTimestamp(0L);
                    if (PrefManager.getInstance().getBoolean("vpn_connect_guide", true)) {
                        PrefManager.getInstance().putBoolean("vpn_connect_guide", false);
                    }
                    AppInfoReporter reporter = AppInfoReporter.getInstance();
                    String reportRegionId = currentConnection != null ? currentConnection.regionId : "unknown";
                    // App info is reported after connect only when the remote flag is non-zero.
                    if (RemoteConfig.getInt("cm_vpn", "report_app_info_when_connected", 0) != 0) {
                        if (reporter.pending != null) {
                            reporter.pending.set(true);
                        }
                        reporter.regionId = reportRegionId;
                    }
                    connectedAt = System.currentTimeMillis();
                    currentSessionInfo = VpnApiWrapper.getInstance().getLastSession();
                    RegionQuotaTracker.recordConnection(VpnApiWrapper.getInstance().getLastSession().regionId);
                    // connectEnd is stored before the spend time is computed from it.
                    getInstance().clearConnectTime();
                    if (currentConnection != null) {
                        // connectStart 1000 and connectEnd 3500 give 2500; a value above zero and
                        // below the stored minimum replaces it and is saved to preferences.
                        long spendTime = currentConnection.connectEnd - currentConnection.connectStart;
                        if (spendTime > 0L && spendTime < minConnectSpendTime) {
                            minConnectSpendTime = spendTime;
                            PrefManager.getInstance().putLong("MIN_REAL_CONNECTING_SPEND_TIME", minConnectSpendTime);
                        }
                    }
                    if (lastProfile != null) {
                        // Connect type 2 takes the discount path: grading with command 2, and a
                        // discount request whose callback broadcasts command 6.
                        if (lastProfile.connectType == 2) {
                            showGrading = true;
                            command = 2;
                            serverType = lastProfile.connectType;
                            discountQuota = lastProfile.discountQuota;
                            if (!lastProfile.reported) {
                                VpnApiWrapper.getInstance().requestDiscount(lastProfile.regionId, lastProfile.discountQuota,
                                        new VpnApiWrapper.DiscountCallback() {
                                            @Override
                                            public void onResult(int quota, String server) {
                                                sendDiscountBroadcast(quota, server);
                                            }
                                        });
                            }
                        } else {
                            discountQuota = 0;
                        }
                        // Marking the profile reported keeps a reconnect with the same profile
                        // from requesting the discount again.
                        if (!lastProfile.reported) {
                            lastProfile.reported = true;
                        }
                    } else {
                        discountQuota = 0;
                    }
                    event = new ConnectionEvent();
                    event.state = 7;
                    event.virtualIp = currentConnection != null ? currentConnection.message : "";
                    if (currentConnection != null) {
                        // Category 1 marks a manual connection in the event.
                        event.manual = 1 == currentConnection.category;
                        if (currentSession != null) {
                            currentSession.tag = null;
                        }
                        currentConnection.markConnected();
                        currentConnection.setConnectedTime(connectedAt);
                        currentConnection.connected = true;
                        // The record's stats join the history and become the live session that
                        // onTraffic updates.
                        addSession(currentConnection.getSessionStats());
                        currentSession = currentConnection.getSessionStats();
                        // State 1 is added only for first-time connects, not for attempts marked
                        // retrying.
                        if (!currentConnection.retrying && !currentConnection.isDone()) {
                            currentConnection.addState((byte) 1, 0);
                            currentConnection.notifyChanged();
                        }
                        // A record flagged dropped shows the reconnected toast once, then the flag
                        // is cleared.
                        if (currentConnection.dropped) {
                            showToast(context.getResources().getString(R.string.vpn_toast_connection_drop_connected));
                            currentConnection.dropped = false;
                        }
                    }
                    updateNotification(7);
                    PrefManager.getInstance().getNotifyMode(true);
                    UnknownWifiNotifier.getInstance().check();
                    // && binds tighter than ||, so in quick-connect mode the toast shows unless
                    // the record has category 14 or 15 and auto-connect is running.
                    if (PrefManager.getInstance().isQuickConnectMode()
                            && (currentConnection == null || 15 != currentConnection.category && 14 != currentConnection.category
                            || !AutoConnectHelper.getInstance().autoConnecting)) {
                        showToast(context.getResources().getString(R.string.vpn_ec_toast_connected));
                    }
                    sendEvent = true;
                    notificationUpdated = true;
                } else {
                    discountQuota = 0;
                    event = null;
                    sendEvent = false;
                }

                // Leaving CONNECTED: the live session is reported once, guarded by its reported
                // flag, and a disconnected event is built for broadcast.
                if (connectionState == 7 && newState != 7) {
                    AppInfoReporter.getInstance().onDisconnected();
                    // Re-entering the monitor already held by this thread is allowed because Java
                    // monitors are reentrant.
                    synchronized (this) {
                        if (currentSession != null && !currentSession.reported) {
                            currentSession.endTime = System.currentTimeMillis();
                            currentSession.downloadBytes = bytesIn;
                            currentSession.uploadBytes = bytesOut;
                            NetworkInfo info = NetworkUtil.getActiveNetworkInfo(FreeVPNApplication.getInstance());
                            if (currentConnection != null) {
                                currentConnection.currentNetwork = describeNetwork(info);
                            }
                            if (currentSession != null) {
                                int protocol = 2;
                                VpnSessionInfo sessionInfo = SessionCache.getCachedSession(currentSession.uuid);
                                String regionId = "";
                                // Stop reasons 1 to 5, 7 and 8 are passed through; anything else
                                // starts as 6 and may be refined below.
                                byte reason = 6;
                                if (currentSession.stopReason > 0 && currentSession.stopReason <= 5
                                        || currentSession.stopReason == 7 || currentSession.stopReason == 8) {
                                    reason = (byte) currentSession.stopReason;
                                }
                                // Refinement applies only when the session belongs to the current
                                // record, by equal non-empty session ids.
                                if (reason == 6 && currentConnection != null && !TextUtils.isEmpty(currentConnection.sessionId)
                                        && !TextUtils.isEmpty(currentSession.sessionId)
                                        && currentConnection.sessionId.equals(currentSession.sessionId)) {
                                    // Later checks win: stopReason 0, three errors and an
                                    // unchanged network give 10, but a differing or empty network
                                    // label gives 11 instead.
                                    if (currentConnection.permissionRevoked) {
                                        reason = 9;
                                    } else if (currentConnection.errorCount > 0) {
                                        reason = 10;
                                    }
                                    if (!TextUtils.isEmpty(currentConnection.currentNetwork)
                                            && !TextUtils.isEmpty(currentConnection.startNetwork)
                                            && currentConnection.currentNetwork.equals(currentConnection.startNetwork)) {
                                        if (currentConnection.networkChanged) {
                                            reason = 11;
                                        }
                                    } else {
                                        reason = 11;
                                    }
                                }
                                // No network overrides every other reason with 2.
                                if (!NetworkUtil.isNetworkAvailable(context)) {
                                    reason = 2;
                                }
                                String serverAddress = "";
                                if (sessionInfo != null) {
                                    regionId = sessionInfo.regionId;
                                    serverAddress = sessionInfo.serverAddress;
                                    // Protocol 1 for TCP sessions, 2 otherwise and when the
                                    // session is not cached.
                                    protocol = sessionInfo.isTcp ? 1 : 2;
                                }
                                byte networkType = DisconnectLog.getNetworkType(context);
                                int duration = (int) (currentSession.endTime - currentSession.startTime);
                                // The discount is reported only for connect type 2; the byte
                                // counts below are truncated to int.
                                short discount = currentSession.connectType == 2 ? (short) currentSession.discountQuota : (short) 0;
                                DisconnectLog log = new DisconnectLog((byte) protocol, regionId, serverAddress, networkType,
                                        (int) currentSession.uploadBytes, (int) currentSession.downloadBytes, duration, reason, discount);
                                log.sessionId = currentSession.sessionId;
                                log.send();
                                // The log is sent and also queued in ReportQueue.
                                ReportQueue.INSTANCE.enqueue(log);
                            }
                            currentSession.reported = true;
                            // A statusCode of 1 triggers the grading broadcast with the session
                            // length as connection time.
                            if (currentConnection != null && currentConnection.statusCode == 1) {
                                connectionTime = (int) (currentSession.endTime - currentSession.startTime);
                                showGrading = true;
                                if (lastProfile != null) {
                                    serverType = lastProfile.connectType;
                                }
                            }
                            SessionStats session = currentSession;
                            final ConnectedItem item = new ConnectedItem();
                            if (session != null) {
                                item.sessionId = session.sessionId;
                                item.download = session.downloadBytes;
                                item.upload = session.uploadBytes;
                                item.regionId = session.regionId;
                                item.startTime = session.startTime;
                                item.duration = session.endTime - session.startTime;
                                item.sourceApp = session.sourceApp;
                                item.wifiSsid = session.wifiSsid;
                                // The history row is written on TaskExecutor so database work does
                                // not run under the monitor.
                                TaskExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConnectionHistoryDao.getInstance().insert(item);
                                    }
                                });
                            }
                        }
                        event = new ConnectionEvent();
                        event.state = 8;
                        // For a manual stop the event carries the session totals plus speed stats
                        // summed by fillSessionStats over sessions matching the record's
                        // profileUuid.
                        if (currentConnection != null && currentConnection.statusCode == 1) {
                            event.manual = true;
                            if (currentSession != null) {
                                event.connectionTime = (int) (currentSession.endTime - currentSession.startTime);
                                event.duration = (int) (currentSession.endTime - currentSession.startTime);
                                event.regionId = currentSession.regionId;
                                event.download = bytesIn;
                                event.upload = bytesOut;
                                fillSessionStats(currentConnection.profileUuid, event);
                            }
                        }
                        // Clearing the session stops onTraffic updates and makes setCommandType a
                        // no-op until the next connect.
                        currentSession = null;
                    }
                    updateNotification(8);
                    showDelayedGradingHint();
                    sendEvent = true;
                    notificationUpdated = true;
                }

                // TCP_CONNECT and WAIT record the current network type on the live session.
                if (newState == 12 || newState == 2) {
                    int networkType = NetworkUtil.getNetworkType(context);
                    synchronized (this) {
                        if (currentSession != null) {
                            currentSession.networkType = networkType;
                        }
                    }
                }

                // TCP_CONNECT or WAIT while idle is rewritten to state 55: the VPN is stopped and
                // the record marked retrying.
                if ((newState == 12 || newState == 2) && ConnectionStates.isIdleState(connectionState)) {
                    onStateCleanup(55);
                    if (currentConnection != null) {
                        currentConnection.retrying = true;
                    }
                    newState = 55;
                }

                // An idle state after an attempt that never connected, did not finish and is not
                // retrying is treated as a connect failure and reported.
                if (ConnectionStates.isIdleState(newState) && currentConnection != null) {
                    if (!currentConnection.retrying && !currentConnection.isDone() && !currentConnection.connected) {
                        String failureLog = currentConnection.getStateLog();
                        // Report code defaults to 5, is 2 after a server API failure, and is
                        // replaced by the parsed code when that is negative or at least 500;
                        // parsed 590 suppresses the report.
                        int reportCode = 5;
                        boolean report = true;
                        if (newState == 53) {
                            reportCode = 2;
                        }
                        // The code comes from the record's state log, for example "...#E:510"
                        // gives 510; it is parsed before the log is cut to 256 characters.
                        int parsedCode = parseErrorCode(failureLog);
                        if (!TextUtils.isEmpty(failureLog) && failureLog.length() > 256) {
                            failureLog = failureLog.substring(0, 256);
                        }
                        boolean tunFailed;
                        // A tun failure (510) leaves the record unmarked and forces the fallback
                        // condition.
                        if (parsedCode != 510) {
                            currentConnection.markFailed();
                            tunFailed = currentConnection.tunFailed;
                        } else {
                            tunFailed = true;
                        }
                        boolean permissionGranted = !isVpnPermissionNeeded();
                        if (parsedCode == 590) {
                            report = false;
                            reportCode = parsedCode;
                        } else if ((parsedCode < 0 || parsedCode >= 500) && reportCode == 5) {
                            reportCode = parsedCode;
                        }
                        // With a tun failure and permission granted, one fallback reconnect
                        // replaces the report and listener notification unless fallbackTried is
                        // already set on the record.
                        if (tunFailed && permissionGranted && !currentConnection.fallbackTried) {
                            report = false;
                            notify = false;
                            fallbackReconnect = true;
                            currentConnection.notifyChanged();
                        }
                        // An empty state log is sent as "NODATA".
                        if (TextUtils.isEmpty(failureLog)) {
                            failureLog = "NODATA";
                        }
                        if (report) {
                            ConnectionRecord record = currentConnection;
                            int elapsed = (int) (System.currentTimeMillis() - record.startedAt);
                            byte networkType = DisconnectLog.getNetworkType(FreeVPNApplication.getInstance());
                            // The region comes from the engine session when it has one, else from
                            // the record.
                            String failedRegionId = record.getSessionInfo() != null && !TextUtils.isEmpty(record.getSessionInfo().regionId)
                                    ? record.getSessionInfo().regionId : record.regionId;
                            new ConnectEventLog((byte) 2, reportCode, elapsed, failedRegionId, failureLog, networkType, record.sessionId).sendNow();
                            currentConnection.notifyChanged();
                        }
                        // User messages depend on category: 11 gets the unstable-internet screen,
                        // 14 and 15 the auto-connect failure toast, others the no-internet toast;
                        // codes 556, 568 and 580 show nothing, and all messages are skipped during
                        // a fallback reconnect.
                        if (parsedCode >= 500) {
                            if (parsedCode != 556 && parsedCode != 568 && parsedCode != 580) {
                                if (11 == currentConnection.category) {
                                    if (!fallbackReconnect) {
                                        ConnectionErrorNotifier.showErrorMessage(context, context.getString(R.string.vpn_mainpage_unstable_internet));
                                    }
                                } else if (14 != currentConnection.category && 15 != currentConnection.category) {
                                    if (!fallbackReconnect) {
                                        showToast(context.getResources().getString(R.string.vpn_toast_no_internet));
                                    }
                                } else {
                                    currentConnection.onAutoConnectFailed();
                                    if (!fallbackReconnect) {
                                        showToast(context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                                    }
                                }
                            }
                        } else if (11 == currentConnection.category) {
                            if (!fallbackReconnect) {
                                ConnectionErrorNotifier.showErrorMessage(context, context.getString(R.string.vpn_mainpage_unstable_internet));
                            }
                        } else if (14 == currentConnection.category || 15 == currentConnection.category) {
                            currentConnection.onAutoConnectFailed();
                            if (!fallbackReconnect) {
                                showToast(context.getResources().getString(R.string.vpn_toast_ac_unable_to_connect));
                            }
                        }
                    } else {
                        fallbackReconnect = false;
                    }
                    // Every idle state with a record marks it paused, whether or not it was
                    // treated as a failure.
                    markCurrentUnstable();
                    // The fallback uses the last profile when present, else the record's regionId,
                    // costScore and serverType; nothing is scheduled without a region id.
                    if (fallbackReconnect) {
                        ConnectionService service = connectionService;
                        ConnectProfile profile = lastProfile;
                        service.resetConnection();
                        int fallbackServerType = 0;
                        String fallbackRegionId = "";
                        int fallbackDiscount = 0;
                        if (profile != null) {
                            fallbackRegionId = profile.regionId;
                            fallbackDiscount = profile.discountQuota;
                            fallbackServerType = profile.connectType;
                        } else if (getInstance().getCurrentConnection() != null) {
                            fallbackRegionId = getInstance().getCurrentConnection().regionId;
                            fallbackDiscount = getInstance().getCurrentConnection().costScore;
                            fallbackServerType = getInstance().getCurrentConnection().serverType;
                        }
                        if (!TextUtils.isEmpty(fallbackRegionId)) {
                            service.scheduleConnect(fallbackRegionId, 0, (byte) 16, fallbackServerType, fallbackDiscount);
                        }
                    }
                }

                if (currentConnection != null) {
                    // Stored so the next call can check for INVALID (-2) as the previous state.
                    currentConnection.lastState = newState;
                }
                // NONETWORK is not stored as a state and not notified; the stored pair stays as it
                // was.
                if (newState == 20) {
                    notify = false;
                } else {
                    // Uses the pair from the previous transition: if that one left idle or
                    // connected for an active state and this call has not refreshed the
                    // notification, it is refreshed with that state.
                    if ((ConnectionStates.isIdleState(previousState) || previousState == 7)
                            && !ConnectionStates.isIdleState(connectionState) && !notificationUpdated) {
                        updateNotification(connectionState);
                    }
                    previousState = connectionState;
                    connectionState = newState;
                }
                if (notify) {
                    notifyListeners(stateLog);
                }
                // The grading dialog action is used by default; any positive command, such as 2
                // after a discount connect, switches to the service task action with that command.
                if (showGrading) {
                    Intent intent = new Intent("VPN_SHOW_GRADING_DIALOG");
                    if (command > 0) {
                        intent = new Intent("VPN_SERVICE_TASK_usa");
                    }
                    intent.putExtra("CONNECTION_TIME", connectionTime);
                    intent.putExtra("COMMAND", command);
                    intent.putExtra("discountQuota", discountQuota);
                    intent.putExtra("serverType", serverType);
                    try {
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        // no-op
                    }
                }
                // Connected and disconnected events go out as command 5 with the event serialized
                // to JSON.
                if (sendEvent && event != null) {
                    Intent intent = new Intent("VPN_SERVICE_TASK_usa");
                    intent.putExtra("COMMAND", 5);
                    intent.putExtra("event_gson", EventSerializer.toJson(event));
                    try {
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        // no-op
                    }
                }
                stateChanging = false;
            }
        }
    }

    /**
     * For pre-connect states it first reports status 23, which re-enters onStateChanged on the
     * same thread through the reentrant monitor; for 7 and 54 it logs a feature stop; it stops the
     * VPN in every case.
     */
    public static void onStateCleanup(int state) {
        if (state == 13 || state == 51 || state == 59 || state == 61 || state == 60
                || state == 15 || state == 16 || state == 56 || state == -1) {
            ConnectionInfoManager.getInstance().setStatusCode(23);
        }

        if (state == 7 || state == 54) {
            FeatureTracker.begin();
            FeatureTracker.logStop(4);
        }

        VpnApiWrapper.getInstance().stopVpn((String) null);
    }

    /**
     * Only with notify mode 3, the stats notification is shown 10 s later on the main looper.
     */
    private void showDelayedGradingHint() {
        if (PrefManager.getInstance().getNotifyMode(false) == 3) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatsReporter.getInstance().show(null, 1009);
                }
            }, 10000L);
        }
    }

	/*
	 * Extracts the code from a state message, e.g. "AUTH_FAILED#E:513".
	 */
	private static int parseErrorCode(String statusMessage) {
		int errorCode = 0;
		if (!TextUtils.isEmpty(statusMessage)) {
		
			String[] messages = statusMessage.split("#");
			if (messages != null) {
				for (int i = 0; i < messages.length; i++) {
					String m = messages[i];
					if (!TextUtils.isEmpty(m) && m.startsWith("E:")) {
						String code = m.replace("E:", "");
						code = code.replace(":", "");
						
						try {
							return Integer.parseInt(code);
						} catch (Exception e) {
							try {
								String[] parts = m.split(":");
								if (parts != null && parts.length >= 3) {
									errorCode = Integer.parseInt(parts[1]);
								}
								// After the fallback parse the method returns at once, so later
								// "E:" parts are not examined.
								return errorCode;
							} catch (Exception ignored) {
								// no-op
							}
						}
					}
				}
			}
			
		}
		
		return errorCode;
	}
	
	/**
	 * 100 * 1024 = 102400, the same units as the halved speeds from onTraffic; used as both sample
	 * threshold and floor for reported averages.
	 */
	private float speedThreshold = 100*1024f;

    /**
     * The stored stop reason is what the disconnect report passes through when it is 1 to 5, 7 or
     * 8; without a live session the call has no effect.
     */
    public final synchronized void setCommandType(int commandType) {
        if (currentSession != null) {
            currentSession.stopReason = commandType;
        }
    }

	/**
	 * Fills the event only when some session in history has a profileName equal to the given
	 * value, then sums durations, bytes and samples and keeps the maxima over all such sessions.
	 */
	private synchronized void fillSessionStats(String profileName, ConnectionEvent event) {
		boolean found = false;
		for (int i = 0; i < sessionHistory.size(); i++) {
			SessionStats stats = sessionHistory.get(i);
			if (stats != null && !TextUtils.isEmpty(stats.profileName) && stats.profileName.equals(profileName)) {
				found = true;
			}
		}
		findProfileByName(profileName);
		if (found) {
			event.maxDownloadSpeed = 0;
			event.totalDownloadBytes = 0;
			event.downloadSamples = 0;
			event.maxUploadSpeed = 0;
			event.totalUploadBytes = 0;
			event.uploadSamples = 0;
			event.duration = 0;

			for (int i = 0; i < sessionHistory.size(); i++) {
				SessionStats stats = sessionHistory.get(i);
				if (stats != null && !TextUtils.isEmpty(stats.profileName) && stats.profileName.equals(profileName)) {
					event.duration += stats.endTime - stats.startTime;
					event.maxDownloadSpeed = Math.max(event.maxDownloadSpeed, stats.maxSpeedIn);
					event.totalDownloadBytes += stats.highSpeedIn;
					event.downloadSamples += stats.highSpeedInSamples;
					event.maxUploadSpeed = Math.max(event.maxUploadSpeed, stats.maxSpeedOut);
					event.totalUploadBytes += stats.highSpeedOut;
					event.uploadSamples += stats.highSpeedOutSamples;
				}
			}
			
			if (event.downloadSamples > 0) {
				// Totals 600000 over 4 samples give 150000, above the floor, and are kept.
				event.avgDownloadSpeed = (float) event.totalDownloadBytes / event.downloadSamples;
			}
			// An average of 50000 with a maximum of 120000 reports 120000; with a maximum of 80000
			// it reports the floor 102400.
			if (event.avgDownloadSpeed <= speedThreshold) { // don't report too low speed
				if (event.maxDownloadSpeed >= speedThreshold) {
					// but replace with max speed if it is greater than min_threshold
					event.avgDownloadSpeed = event.maxDownloadSpeed;
				} else {
					event.avgDownloadSpeed = speedThreshold;
				}
			}
			
			if (event.uploadSamples > 0) {
				event.avgUploadSpeed = (float) event.totalUploadBytes / event.uploadSamples;
			}
			if (event.avgUploadSpeed <= speedThreshold) {
				if (event.maxUploadSpeed >= speedThreshold) {
					event.avgUploadSpeed = event.maxUploadSpeed;
				} else {
					event.avgUploadSpeed = speedThreshold;
				}
			}
		}
	}

	/**
	 * Prepends the stats, indexes them by uuid only if the uuid is new, and on the 51st entry
	 * drops the oldest together with its index entry.
	 */
	private synchronized void addSession(SessionStats stats) {
		sessionHistory.add(0, stats);
		if (!TextUtils.isEmpty(stats.uuid) && !sessionsByName.containsKey(stats.uuid)) {
			sessionsByName.put(stats.uuid, stats);
		}
		
		if (sessionHistory.size() > 50) {
			SessionStats removed = sessionHistory.get(sessionHistory.size()-1);
			if (removed != null) {
				if (!TextUtils.isEmpty(removed.uuid)) {
					sessionsByName.remove(removed.uuid);
				}
				sessionHistory.remove(sessionHistory.size()-1);
			}
		}
	}
	
	/**
	 * Same newest-first cap of 50 as the session history, with no index to update.
	 */
	private synchronized void addProfile(ConnectProfile profile) {
		profileHistory.add(0, profile);
		if (profileHistory.size() > 50) {
			ConnectProfile removed = profileHistory.get(profileHistory.size() - 1);
			if (removed != null) {
				profileHistory.remove(profileHistory.size()-1);
			}
		}
	}

	/**
	 * Searches newest first, so the most recent profile with that name wins; null when none
	 * matches.
	 */
	private synchronized ConnectProfile findProfileByName(String profileName) {
		ConnectProfile profile;
		for (int i = 0; i < profileHistory.size(); i++) {
			profile = profileHistory.get(i);
			if (profile != null && !TextUtils.isEmpty(profile.profileName) && profile.profileName.equals(profileName)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * Helpers that show connect errors on the main thread, closing system dialogs first and
	 * choosing between a toast and an error activity.
	 */
	public static final class ConnectionErrorNotifier {
		public static void showConnectError(final Context context, final String message, final int reason, final boolean needRetry) {
			// Null context, empty message or reason 0 shows nothing.
			if (context == null) return;
            if (TextUtils.isEmpty(message) || reason == 0) return;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showConnectErrorOnMain(context, message, reason, needRetry);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showConnectErrorOnMain(context, message, reason, needRetry);
                    }
                });
            }
		}
		
		/**
		 * When the app is in the foreground or a retry is wanted, a fixed points toast is shown
		 * instead of the message; otherwise the error activity gets the message and reason.
		 */
		static void showConnectErrorOnMain(Context context, String message, int reason, boolean needRetry) {
			boolean showKnockback = PrefManager.getInstance().getBoolean("is_vpn_in_foreground", false);
			closeSystemDialogs(context);
			if (showKnockback || needRetry) {
				ToastCompat.makeText(context, context.getString(R.string.vpn_floating_window_Insufficient_points_title), Toast.LENGTH_LONG).show();
			} else {
				VPNQuickConnectErrorActivity.launchForServer(context, message, reason);
			}
		}
		
		/**
		 * Same thread hop as showConnectError, always without retry.
		 */
		public static void showErrorMessage(final Context context, final String message) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showErrorMessageInternal(context, message, false);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorMessageInternal(context, message, false);
                    }
                });
            }
		}

		/**
		 * Foreground shows the message as a toast; otherwise the error activity is launched with
		 * it as title.
		 */
		static void showErrorMessageInternal(Context context, String message, boolean needRetry) {
			boolean showKnockback = PrefManager.getInstance().getBoolean("is_vpn_in_foreground", false);
			closeSystemDialogs(context);
			if (showKnockback || needRetry) {
				ToastCompat.makeText(context, message, Toast.LENGTH_LONG).show();
			} else {
				if (!showKnockback) {
					VPNQuickConnectErrorActivity.launchWithTitle(context, message);
				}
			}
		}

		private static void closeSystemDialogs(Context context) {
			try {
				// A failing broadcast is ignored so the error still shows.
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} catch (Exception e) {
				// no-op
			}
		}
	}


	/**
	 * Starts high so the first positive connect time becomes the minimum; it is not loaded back
	 * from preferences here.
	 */
	private volatile long minConnectSpendTime = 9999999L;
	/**
	 * Marker of the last notification branch (0 none, 10 idle, 11 in progress, 12 connected),
	 * compared so that fullUpdate is set only when the branch changes.
	 */
	private volatile byte notificationState = 0;

    final synchronized void updateNotification(int state) {
        updateNotificationForState(state);
    }

	/**
	 * Three branches: states 7 and 25 show the connected notification, idle states show or cancel
	 * the idle one, and other states show or cancel the in-progress one depending on the
	 * easy-connect setting.
	 */
	final synchronized void updateNotificationForState(int state) {
        if (state != 7 && state != 25) {
            if (ConnectionStates.isIdleState(state)) {
                // With easy connect enabled, idle still shows a notification and keeps the service
                // in the foreground.
                if (PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false)) {
                    StatsReporter.NotificationInfo info = new StatsReporter.NotificationInfo();
                    info.fullUpdate = false;
                    info.state = state;
                    info.region = RegionManager.getInstance().getCurrentRegion();
                    // Update only as state changed.
                    if (10 != notificationState) {
                        info.fullUpdate = true;
                    }
                    notificationState = 10;
                    StatsReporter.getInstance().show(info, 1005);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    VpnApiWrapper.getInstance().startForeground(builder.build(), 0);
                } else {
                    notificationState = 0;
                    StatsReporter.getInstance().cancel(1005);
                }
            } else if (PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false)) {
                StatsReporter.NotificationInfo info = new StatsReporter.NotificationInfo();
                info.fullUpdate = false;
                info.state = state;
                info.region = RegionManager.getInstance().getCurrentRegion();
                // Update only as state changed.
                if (11 != notificationState) {
                    info.fullUpdate = true;
                }
                notificationState = 11;
                StatsReporter.getInstance().show(info, 1005);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                VpnApiWrapper.getInstance().startForeground(builder.build(), 0);
            } else {
                notificationState = 0;
                // Records of category 14 or 15 keep the existing notification instead of
                // cancelling it.
                if (currentConnection != null) {
                    if (14 != currentConnection.category && 15 != currentConnection.category) {
                        StatsReporter.getInstance().cancel(1005);
                    }
                } else {
                    StatsReporter.getInstance().cancel(1005);
                }
            }
        } else {
            // With the connection notification switched off it is cancelled, except for state 7
            // with easy connect, where it is shown and hidden 3 s later by hideNotificationTask.
            if (!PrefManager.getInstance().getBoolean("connection_noti_switch", true)) {
                if (!PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false) || state != 7) {
                    notificationState = 0;
                    StatsReporter.getInstance().cancel(1005);
                    return;
                }
                handler.postDelayed(hideNotificationTask, 3000L);
            }

            StatsReporter.NotificationInfo info = new StatsReporter.NotificationInfo();
            info.fullUpdate = false;
            info.state = state;
            info.region = RegionManager.getInstance().getCurrentRegion();
            if (currentSession != null) {
                if (currentConnection != null) {
                    // The record's pending tag is copied to the session and shown as the
                    // notification extra.
                    currentSession.tag = currentConnection.pendingTag;
                }

                RegionProfile regionProfile = RegionManager.getInstance().getRegionById(currentSession.regionId);
                if (regionProfile != null) {
                    info.title = regionProfile.name;
                } else {
                    info.title = currentSession.regionId;
                }

                // The title is the region name, or the raw region id when the region is unknown,
                // formatted into the connecting title string.
                info.title = String.format(Locale.ENGLISH, context.getResources().getString(R.string.vpn_noti_connecting_title), info.title);
                info.startTime = currentSession.startTime;
                info.extra = currentSession.tag;
            }
            // Update only as state changed.
            if (12 != notificationState) {
                info.fullUpdate = true;
            }

            notificationState = 12;
            StatsReporter.getInstance().show(info, 1005);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            VpnApiWrapper.getInstance().startForeground(builder.build(), 0);

            // Show a separate notification when points are not enough
            if (currentConnection != null && 15 == currentConnection.category) {
                StatsReporter.NotificationInfo pointsInfo = new StatsReporter.NotificationInfo();
                RegionProfile currentRegion = RegionManager.getInstance().getCurrentRegion();
                if (currentRegion != null && currentRegion.name != null) {
                    pointsInfo.title = context.getString(R.string.vpn_noti_ac_insufficient_points_title, currentRegion.name);
                }
                pointsInfo.subtitle = context.getString(R.string.vpn_noti_ac_insufficient_points_subtitle);
                pointsInfo.buttonText = context.getString(R.string.vpn_button_get_points);
                StatsReporter.getInstance().show(pointsInfo, 1011);
            }
        }
    }

    /**
     * Cancels the notification only if the state is still 7 when it runs, so a disconnect within
     * the 3 s delay leaves the newer notification alone.
     */
    Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            if (connectionState == 7) {
                notificationState = 0;
                StatsReporter.getInstance().cancel(1005);
            }
        }
    };

    /**
     * The debug reconnect test (binder debugTestReconnect): reports RECONNECTING, which while
     * connected with the network up takes the auto-reconnect path of onStateChanged.
     */
    static final class ReconnectTestTask implements Runnable {
        private final ConnectionInfoManager manager;

        ReconnectTestTask(ConnectionInfoManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Code 9 goes through setStatusCode, so ConnectionStates.toStateName supplies the name
            // that onStateChanged maps.
            manager.setStatusCode(9);
        }
    }
}
