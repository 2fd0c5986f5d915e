/*
 * Runs a network check page: on Wi-Fi it runs a security scan through NetworkMonitor and then a
 * speed test through WifiSpeedTestPage, and on cellular it runs only the speed test. Every state
 * change goes through setScanStatus. Its onStatusChange side effects see the old status before
 * updateViews draws the new one. Scan and speed-test callbacks run off the main thread and post
 * runnables to the main looper. Each runnable compares its creation-time id with the live
 * callback, so results from a cancelled or replaced run are dropped. A finished run opens
 * WifiScanResultActivity with request code 4002. Connectivity broadcasts, a sticky EventBus start
 * event and lifecycle calls all feed the same state machine.
 */
package com.cmcm.freevpn.wifi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.WifiSecurityReport;
import com.cmcm.freevpn.events.WifiScanEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.region.state.VpnStatusNotifier;
import com.cmcm.freevpn.speedtest.api.SpeedTestListener;
import com.cmcm.freevpn.speedtest.api.SpeedTestUi;
import com.cmcm.freevpn.speedtest.core.SpeedTestInit;
import com.cmcm.freevpn.speedtest.ui.WifiSpeedTestPage;
import com.cmcm.freevpn.ui.dialog.NetTestErrorDialog;
import com.cmcm.freevpn.ui.AdStateHolder.LoadingDialogManager;
import com.cmcm.freevpn.ui.view.BasePage;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.NetworkMonitor;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.WifiAssessResult;
import com.cmcm.freevpn.util.WifiAssessResult.SecurityLevel;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.wifi.IWifiUI.ResultType;
import com.cmcm.freevpn.wifi.IWifiUI.WifiScanStatus;

import de.greenrobot.event.EventBus;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.List;

public final class WifiTestView extends BasePage implements View.OnClickListener {
    private TextView titleView = null;
    private WifiScanView scanView = null;
    private WifiSpeedTestView speedTestView = null;
    private View containerView = null;
    private View noWifiContainer = null;
    private TextView connectWifiButton = null;
    private View maskView = null;
    private View wifiIconView = null;
    private TextView mobileTextView = null;
    /**
     * Current state of the scan/speed-test machine; onStatusChange reads it as the previous state,
     * so it must only be assigned after onStatusChange has run.
     */
    private WifiScanStatus scanStatus = WifiScanStatus.DEFAULT;
    /**
     * Network type from the last refreshNetworkState; 1 is handled as Wi-Fi, 2, 3 and 5 as
     * cellular, anything else as not connected. A change in this value is what makes
     * refreshNetworkState reset the machine.
     */
    private int currentNetworkType = 0;
    /**
     * Copy of currentNetworkType taken when a run starts, sent to the result screen so a later
     * network switch does not change what is reported.
     */
    private int testedNetworkType = 0;
    /**
     * SSID read when a Wi-Fi scan starts, passed to the result screen as "wifi_id".
     */
    private String wifiId = "";
    private Context context = null;
    private NetworkChangeReceiver networkReceiver = null;
    private boolean initialized = false;
    /**
     * Cleared on a tap and set again 200 ms later by a posted runnable, so double taps within that
     * window are ignored.
     */
    private boolean clickEnabled = true;
    /**
     * When true, switchPanel snaps instead of fading and SpeedTestFinishRunnable stores the
     * outcome in pendingResult instead of opening the result screen.
     */
    private boolean inBackground = false;
    /**
     * Holds a start time in milliseconds while a run is active, and is overwritten with elapsed
     * seconds when the result is built; showResult reports it as the test duration.
     */
    private long testDuration = 0;
    /**
     * Live scan listener; its id is the key ScanFinishedRunnable checks, and cancelScan nulls it
     * so a late scan result no longer matches.
     */
    private ScanCallback scanCallback = null;
    /**
     * Live speed-test listener; its id gates ScanStatusTask, SpeedResultRunnable and
     * SpeedTestFinishRunnable, and its fromDefault flag tells refreshNetworkState how to stop it.
     */
    private SpeedTestCallback speedTestCallback = null;
    private SpeedTestListenerProxy speedTestProxy = null;
    /**
     * Outcome waiting to be used: the scan result kept until the speed test merges it in, or a
     * finished outcome kept until the page can show it. cancelScan, stopSpeedTest, showResult and
     * the failure states clear it.
     */
    private ScanOutcome pendingResult = null;
    private AlphaAnimator alphaAnimator = null;
    /**
     * Set when a WifiScanEvent starts the run, so toggleScan skips its start report once;
     * toggleScan clears it again.
     */
    private boolean startedByEvent = false;
    /**
     * The single error dialog; showErrorDialog dismisses the previous one before creating the
     * next.
     */
    private NetTestErrorDialog errorDialog = null;

    public WifiTestView(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.view_wifi;
    }

    @Override
    public final void bindViews() {
        // Looks up every child view and wires the click listeners. The scan view's buttons and the
        // connect button share onClick, while the speed view's button goes to StopClickListener.
        this.initialized = true;
        this.context = getContext();
        this.titleView = (TextView) findViewById(R.id.wifi_title);
        this.scanView = (WifiScanView) findViewById(R.id.wifi_scan_view);
        this.speedTestView = (WifiSpeedTestView) findViewById(R.id.wifi_speed_view);
        this.connectWifiButton = (TextView) findViewById(R.id.wifi_connect_wifi_btn);
        this.containerView = findViewById(R.id.wifi_container);
        this.noWifiContainer = findViewById(R.id.no_wifi_container);
        this.maskView = findViewById(R.id.wifi_mask);
        this.wifiIconView = findViewById(R.id.wifi_icon);
        this.mobileTextView = (TextView) findViewById(R.id.mobile_textview);
        WifiScanView.onShowStart();
        this.scanView.setButtonClickListener(this);
        this.connectWifiButton.setOnClickListener(this);
        this.speedTestView.setButtonClickListener(new StopClickListener(this));
        try {
            // The null check keeps a repeated bindViews from registering a second receiver, and
            // exceptions from registration are swallowed so the page still binds.
            if (this.networkReceiver == null) {
                this.networkReceiver = new NetworkChangeReceiver(this);
                this.context.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        } catch (Exception e) {
        }
        // Sticky registration delivers a WifiScanEvent that was posted before this page existed;
        // onEventMainThread removes it after handling.
        EventBus.getDefault().registerSticky(this);
        SpeedTestInit.init();
    }

    @Override
    public final void onShown() {
        super.onShown();
        // refreshNetworkState returns true only when the network type changed and it already
        // applied a new status; otherwise the current status is reapplied so child views and
        // paging match it.
        if (!refreshNetworkState()) {
            setScanStatus(this.scanStatus);
        }
        WifiScanView.onResume();
        // NetworkTypeTask works out the connection category off the main thread and reports it
        // together with the VPN state.
        new NetworkTypeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        PrefManager.getInstance().putBoolean("wifi_red_point_showed", true);
    }

    @Override
    public final void onHidden() {
        super.onHidden();
        // Passes the hide on to the scan view; the scan/speed state itself is left as it is.
        this.scanView.cancelScan();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Refreshes the network view the same way onShown does, then lets onPause show a result
        // that was kept in pendingResult.
        this.inBackground = false;
        if (!refreshNetworkState()) {
            setScanStatus(this.scanStatus);
        }
        WifiScanView.onHideEnd();
        // Show a result that arrived while the page was in the background
        if (this.pendingResult != null && this.scanStatus == WifiScanStatus.DEFAULT) {
            showResult(this.pendingResult);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.inBackground = true;
        // Stops the scan view; inBackground, which this sets, makes later results wait in
        // pendingResult and panel switches snap.
        this.scanView.stopScan();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both cancelScan and stopSpeedTest clear pendingResult, hide the mask and drop the
        // loading state; together they detach every running callback before the page goes away.
        cancelScan();
        stopSpeedTest();
        try {
            if (this.networkReceiver != null) {
                this.context.unregisterReceiver(this.networkReceiver);
                // Clearing the receiver's owner makes a broadcast already queued do nothing once
                // the page is destroyed.
                this.networkReceiver.owner = null;
                this.networkReceiver = null;
            }
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
        WifiScanView.onPause();
    }

    @Override
    public final boolean canGoBack() {
        // A finishing Activity returns true at once without touching the state.
        if ((this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
            return true;
        }
        // While a scan or speed test is running, the run is cancelled by returning to DEFAULT, and
        // the method returns true; in DEFAULT, DISABLE or a finished state it returns false.
        if (this.scanStatus == WifiScanStatus.SCANNING || this.scanStatus == WifiScanStatus.CONNECTING || this.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.UPLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.SPEEDTESTINGMIDDLE) {
            setScanStatus(WifiScanStatus.DEFAULT);
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        if (this.clickEnabled) {
            // Ignore repeated taps for a short while
            this.clickEnabled = false;
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    WifiTestView.this.clickEnabled = true;
                }
            }, 200);
            // The connect button opens the system Wi-Fi settings; any other clicked view starts or
            // stops a run through toggleScan.
            if (view == this.connectWifiButton) {
                ActivityLauncher.startActivity(this.context, new Intent("android.settings.WIFI_SETTINGS"));
            } else {
                toggleScan();
            }
        }
    }

    @Override
    public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // 4002 is the request code showResult uses; when the result screen returns, the mask and
        // loading state are cleared and false is still returned. Other codes go to the base page.
        if (requestCode == 4002) {
            if (this.maskView != null) {
                this.maskView.setVisibility(View.GONE);
            }
            LoadingDialogManager.getInstance().setLoading(false);
        } else if (super.onPageActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    private void toggleScan() {
        // Acts as a start/stop switch. From DEFAULT it starts a run that fits the network, and
        // from any running state it reports a stop and goes back to DEFAULT. Finished, failed and
        // DISABLE states are ignored.
        switch (this.scanStatus) {
            case DEFAULT:
                // Wi-Fi starts with the security scan (SCANNING); cellular types 2, 3 and 5 skip
                // it and go straight to the speed test (CONNECTING). For any other type the status
                // stays DEFAULT, but testedNetworkType and startedByEvent are still updated.
                if (this.currentNetworkType == 1) {
                    if (!this.startedByEvent) {
                        new WifiSecurityReport((byte) 8, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
                    }
                    this.wifiId = NetworkUtil.getWifiSsid(this.context);
                    setScanStatus(WifiScanStatus.SCANNING);
                } else if (this.currentNetworkType == 3 || this.currentNetworkType == 2 || this.currentNetworkType == 5) {
                    if (!this.startedByEvent) {
                        new WifiSecurityReport((byte) 9, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
                    }
                    setScanStatus(WifiScanStatus.CONNECTING);
                }
                this.testedNetworkType = this.currentNetworkType;
                this.startedByEvent = false;
                break;
            case SCANNING:
            case CONNECTING:
            case DOWNLOADSPEEDTESTING:
            case UPLOADSPEEDTESTING:
            case SPEEDTESTINGMIDDLE:
                new WifiSecurityReport((byte) 3, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
                setScanStatus(WifiScanStatus.DEFAULT);
                break;
            default:
                break;
        }
    }

    private void cancelScan() {
        // Clears the scan side of a run. Interrupting NetworkMonitor's thread ends the scan, and
        // nulling scanCallback makes any ScanFinishedRunnable already posted fail its id check.
        this.pendingResult = null;
        this.maskView.setVisibility(View.GONE);
        LoadingDialogManager.getInstance().setLoading(false);
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        if (monitor.scanThread != null) {
            monitor.scanThread.interrupt();
        }
        this.scanCallback = null;
    }

    private void setScanStatus(WifiScanStatus wifiScanStatus) {
        // Order matters: onStatusChange compares against the old scanStatus before it is replaced,
        // and updateViews reads the new one.
        onStatusChange(wifiScanStatus, false);
        this.scanStatus = wifiScanStatus;
        updateViews(wifiScanStatus);
    }

    private void updateViews(WifiScanStatus wifiScanStatus) {
        if (wifiScanStatus == WifiScanStatus.DISABLE) {
            this.containerView.setVisibility(View.GONE);
            this.noWifiContainer.setVisibility(View.VISIBLE);
            this.connectWifiButton.setVisibility(View.GONE);
        } else {
            this.containerView.setVisibility(View.VISIBLE);
            this.noWifiContainer.setVisibility(View.GONE);
            this.connectWifiButton.setVisibility(View.GONE);
        }
        // Paging to other pages is disabled while a scan or speed test runs and during the
        // finished states SCANFINISHED and SPEEDTESTFINISED; DEFAULT, DISABLE and the failed
        // states allow it.
        boolean pagingEnabled = !(this.scanStatus == WifiScanStatus.SCANNING || this.scanStatus == WifiScanStatus.SCANFINISHED || this.scanStatus == WifiScanStatus.UPLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.SPEEDTESTINGMIDDLE || this.scanStatus == WifiScanStatus.SPEEDTESTFINISED || this.scanStatus == WifiScanStatus.CONNECTING);
        this.pagerHostControl.setPagingEnabled(pagingEnabled, getIndex());
        // Both panels get the same status; which one is visible is decided only by switchPanel.
        this.scanView.setScanStatus(this.scanStatus);
        this.speedTestView.setScanStatus(this.scanStatus);
    }

    private void stopSpeedTest() {
        // Releasing the proxy stops UI updates from the test, and detaching the callback makes its
        // later posts carry a null owner, so ScanStatusTask and SpeedResultRunnable ignore them.
        if (this.speedTestProxy != null) {
            this.speedTestProxy.release();
            this.speedTestProxy = null;
        }
        if (this.speedTestCallback != null) {
            this.speedTestCallback.detach();
            this.speedTestCallback = null;
        }
        this.pendingResult = null;
        this.maskView.setVisibility(View.GONE);
        LoadingDialogManager.getInstance().setLoading(false);
    }

    private boolean refreshNetworkState() {
        // Updates the title, icons and child views for the current network on every call. The
        // state machine is reset only when the type differs from currentNetworkType, and only then
        // is true returned.
        int networkType = NetworkUtil.getNetworkType(this.context);
        this.scanView.setNetworkStatus(networkType);
        this.speedTestView.setNetworkStatus(networkType);
        String networkName;
        if (networkType == 1) {
            networkName = NetworkUtil.getWifiSsid(this.context);
            // Strips one pair of surrounding quotes from the SSID, so "\"Home\"" becomes Home; an
            // empty or null SSID gives an empty title.
            networkName = !TextUtils.isEmpty(networkName) ? networkName.replaceAll("^\"|\"$", "") : "";
            this.titleView.setText(networkName);
            this.wifiIconView.setVisibility(View.VISIBLE);
            this.mobileTextView.setVisibility(View.GONE);
            if (this.currentNetworkType != networkType) {
                // A run with no speed test, or a speed test that started directly from DEFAULT, is
                // cancelled through onStatusChange with networkChanged true, which shows the
                // network-changed dialog. A speed test that followed a Wi-Fi scan is instead
                // stopped as not user-initiated, so its result is still shown as SCAN_SPEEDFAILED.
                if (this.speedTestCallback == null || this.speedTestCallback.fromDefault) {
                    onStatusChange(WifiScanStatus.DEFAULT, true);
                    this.scanStatus = WifiScanStatus.DEFAULT;
                    updateViews(WifiScanStatus.DEFAULT);
                } else {
                    finishSpeedTest(false);
                }
                // Recorded only after the status change, so onStatusChange and finishSpeedTest run
                // while the old type is still stored.
                this.currentNetworkType = networkType;
                return true;
            }
        } else if (networkType == 3 || networkType == 2 || networkType == 5) {
            this.titleView.setText(R.string.vpn_net_test_cellular_data);
            this.wifiIconView.setVisibility(View.GONE);
            networkName = NetworkUtil.getNetworkTypeName(this.context);
            this.mobileTextView.setText(networkName);
            this.mobileTextView.setVisibility(View.VISIBLE);
            if (this.currentNetworkType != networkType) {
                if (this.speedTestCallback == null || this.speedTestCallback.fromDefault) {
                    onStatusChange(WifiScanStatus.DEFAULT, true);
                    this.scanStatus = WifiScanStatus.DEFAULT;
                    updateViews(WifiScanStatus.DEFAULT);
                } else {
                    finishSpeedTest(false);
                }
                this.currentNetworkType = networkType;
                return true;
            }
        } else {
            this.titleView.setText(R.string.vpn_net_test_not_connected);
            this.wifiIconView.setVisibility(View.VISIBLE);
            this.mobileTextView.setVisibility(View.GONE);
            if (this.currentNetworkType != networkType) {
                // Losing the network moves to DISABLE, which shows the no-connection container
                // and, if a run was active, the server-access error dialog.
                if (this.speedTestCallback == null || this.speedTestCallback.fromDefault) {
                    onStatusChange(WifiScanStatus.DISABLE, true);
                    this.scanStatus = WifiScanStatus.DISABLE;
                    updateViews(WifiScanStatus.DISABLE);
                } else {
                    finishSpeedTest(false);
                }
                this.currentNetworkType = networkType;
                return true;
            }
        }
        return false;
    }

    /**
     * showScan selects the scan panel (true) or the speed panel (false); animate asks for a fade. A running
     * fade is cancelled, which snaps the panels to that fade's own target. The requested direction
     * is not applied in that call.
     */
    private void switchPanel(boolean showScan, boolean animate) {
        // The else-if also means nothing happens when the target panel is already fully opaque.
        if (this.alphaAnimator != null) {
            this.alphaAnimator.cancel();
        } else if ((showScan && this.scanView.getAlpha() != 1.0f) || (!showScan && this.speedTestView.getAlpha() != 1.0f)) {
            // Snapping sets visibility and alpha of both panels directly, so a hidden or
            // background page never leaves a half-faded panel.
            if (this.inBackground || !animate) {
                this.scanView.setVisibility(showScan ? View.VISIBLE : View.INVISIBLE);
                this.scanView.setAlpha(showScan ? 1.0f : 0.0f);
                this.speedTestView.setVisibility(showScan ? View.INVISIBLE : View.VISIBLE);
                this.speedTestView.setAlpha(showScan ? 0.0f : 1.0f);
                return;
            }
            this.alphaAnimator = new AlphaAnimator(this, showScan);
            this.alphaAnimator.start();
        }
    }

    /**
     * A null outcome is ignored. Otherwise the result screen is opened only when the context is an
     * Activity, and pendingResult is cleared in either case.
     */
    private void showResult(ScanOutcome scanOutcome) {
        if (scanOutcome != null) {
            WifiAssessResult wifiAssessResult = scanOutcome.result;
            boolean timedOut = scanOutcome.timedOut;
            Context context = this.context;
            Intent intent = new Intent(context, WifiScanResultActivity.class);
            intent.putExtra("wifi_assess", wifiAssessResult);
            intent.putExtra("wifi_is_timeout", timedOut);
            int dataType;
            // Maps the result type to the integer the result screen reads: SCAN 1, SPEED 2,
            // SCAN_SPEED 3, SCAN_SPEEDFAILED 4, anything else 0.
            switch (scanOutcome.type) {
                case SCAN:
                    dataType = 1;
                    break;
                case SPEED:
                    dataType = 2;
                    break;
                case SCAN_SPEED:
                    dataType = 3;
                    break;
                case SCAN_SPEEDFAILED:
                    dataType = 4;
                    break;
                default:
                    dataType = 0;
                    break;
            }
            intent.putExtra("wifi_data_type", dataType);
            intent.putExtra("wifi_network_type", this.testedNetworkType);
            intent.putExtra("wifi_id", this.wifiId);
            if (context instanceof Activity) {
                byte securityResult;
                // The report marks a secure result as 1 and an insecure one as 2. Speeds are
                // multiplied by 1024 before the int cast, so a download value of 8.0 is reported
                // as 8192.
                if (wifiAssessResult.isSecure) {
                    securityResult = (byte) 1;
                } else {
                    securityResult = (byte) 2;
                }
                new WifiSecurityReport((byte) 4, wifiAssessResult.vpnConnected, securityResult, (int) this.testDuration,
                        (short) wifiAssessResult.riskCount, (int) (wifiAssessResult.downloadSpeed * 1024.0f),
                        (int) (wifiAssessResult.uploadSpeed * 1024.0f), wifiAssessResult.pingLatency).reportNow();
                ((Activity) context).startActivityForResult(intent, 4002);
            }
            this.pendingResult = null;
        }
    }

    /**
     * Switches on the new status and tests this.scanStatus, which still holds the old one. networkChanged is
     * true when the change comes from a network switch, which adds the "network changed" dialog.
     */
    private void onStatusChange(WifiScanStatus wifiScanStatus, boolean networkChanged) {
        // Becomes false only when CONNECTING follows SCANFINISHED, which marks a speed test that
        // belongs to a Wi-Fi scan.
        boolean fromDefault = true;
        switch (wifiScanStatus) {
            case DEFAULT:
                // Leaving a scan cancels it and snaps back to the scan panel. The dialog appears
                // only for a network switch, not for a user stop.
                if (this.scanStatus == WifiScanStatus.SCANNING) {
                    cancelScan();
                    switchPanel(true, false);
                    this.maskView.setVisibility(View.GONE);
                    if (networkChanged) {
                        showErrorDialog(this.context.getString(R.string.vpn_net_test_error_net_changed), false);
                        return;
                    }
                    return;
                } else if (this.scanStatus != WifiScanStatus.UPLOADSPEEDTESTING && this.scanStatus != WifiScanStatus.DOWNLOADSPEEDTESTING && this.scanStatus != WifiScanStatus.SPEEDTESTINGMIDDLE && this.scanStatus != WifiScanStatus.CONNECTING) {
                    // From SPEEDTESTFINISED the speed panel fades back to the scan panel. From
                    // DEFAULT, DISABLE or a failed state, DEFAULT has no side effect.
                    if (this.scanStatus == WifiScanStatus.SPEEDTESTFINISED) {
                        switchPanel(true, true);
                        return;
                    }
                    return;
                } else {
                    // Leaving any speed-test state tears the test down and snaps to the scan
                    // panel.
                    stopSpeedTest();
                    switchPanel(true, false);
                    if (networkChanged) {
                        showErrorDialog(this.context.getString(R.string.vpn_net_test_error_net_changed), false);
                        return;
                    }
                    return;
                }
            case SCANNING:
                // A scan starts only from DEFAULT. An existing scanCallback or a running
                // NetworkMonitor thread prevents a second start; in the second case the new
                // callback is kept but not installed as the monitor's listener.
                if (this.scanStatus == WifiScanStatus.DEFAULT) {
                    // The start time; SpeedResultRunnable turns it into the test's seconds.
                    this.testDuration = System.currentTimeMillis();
                    if (this.scanCallback == null) {
                        ScanCallback scanCallback = new ScanCallback(this);
                        this.scanCallback = scanCallback;
                        NetworkMonitor monitor = NetworkMonitor.getInstance();
                        if (monitor.scanThread == null) {
                            monitor.listener = scanCallback;
                            monitor.scanThread = monitor.new ScanThread();
                            monitor.scanThread.start();
                        }
                        LoadingDialogManager.getInstance().setLoading(true);
                        return;
                    }
                    return;
                }
                return;
            case CONNECTING:
                // The speed test starts from DEFAULT (cellular, or a direct start) or from
                // SCANFINISHED (after a Wi-Fi scan). Only the DEFAULT path records a new start
                // time, so a scan-then-speed run is timed from the scan start.
                if (this.scanStatus == WifiScanStatus.DEFAULT || this.scanStatus == WifiScanStatus.SCANFINISHED) {
                    if (this.scanStatus != WifiScanStatus.DEFAULT) {
                        fromDefault = false;
                    } else {
                        this.testDuration = System.currentTimeMillis();
                    }
                    // Requiring both fields to be null prevents starting a second test while one
                    // is still attached.
                    if (this.speedTestCallback == null && this.speedTestProxy == null) {
                        this.speedTestCallback = new SpeedTestCallback(this, this.speedTestView, fromDefault);
                        this.speedTestProxy = new SpeedTestListenerProxy(this.speedTestView);
                        this.speedTestProxy.delegate = this.speedTestCallback;
                        // -1 means no VPN speeds. When the VPN connection state is 7, its current
                        // download and upload speeds are passed to the test page instead.
                        float downloadSpeed = -1.0f;
                        float uploadSpeed = -1.0f;
                        VpnStatusNotifier.getInstance();
                        if (VpnServiceManager.getInstance().getConnectionState() == 7) {
                            VpnStatusNotifier.getInstance();
                            downloadSpeed = (float) VpnServiceManager.getInstance().getDownloadSpeed();
                            VpnStatusNotifier.getInstance();
                            uploadSpeed = (float) VpnServiceManager.getInstance().getUploadSpeed();
                        }
                        int networkType = NetworkUtil.getNetworkType(FreeVPNApplication.getInstance());
                        // The page is built and started with the network type read at this moment;
                        // the proxy forwards its events to speedTestCallback.
                        this.speedTestProxy.page = new WifiSpeedTestPage(this.speedTestProxy.view, networkType);
                        this.speedTestProxy.page.start(networkType, this.speedTestProxy, downloadSpeed, uploadSpeed);
                        LoadingDialogManager.getInstance().setLoading(true);
                        return;
                    }
                    return;
                }
                return;
            case DOWNLOADSPEEDTESTING:
                // Switches to the speed panel 1500 ms after download starts, and only if the
                // status is still DOWNLOADSPEEDTESTING by then, so a quick cancel does not flip
                // panels.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (WifiTestView.this.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING) {
                            WifiTestView.this.switchPanel(false, true);
                        }
                    }
                }, 1500);
                return;
            case DISABLE:
                // A lost network during a run tears it down and shows the server-access error. In
                // every case the pending result, mask and loading state are then cleared.
                if (this.scanStatus == WifiScanStatus.SCANNING) {
                    cancelScan();
                    showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                } else if (this.scanStatus == WifiScanStatus.UPLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.SPEEDTESTINGMIDDLE || this.scanStatus == WifiScanStatus.CONNECTING) {
                    stopSpeedTest();
                    showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }
                this.pendingResult = null;
                switchPanel(true, false);
                this.maskView.setVisibility(View.GONE);
                LoadingDialogManager.getInstance().setLoading(false);
                return;
            case SCANFAILED:
                // Only a failure during SCANNING shows the dialog. The thread has already ended,
                // so the callback is just dropped rather than interrupted through cancelScan.
                if (this.scanStatus == WifiScanStatus.SCANNING) {
                    this.scanCallback = null;
                    showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }
                this.pendingResult = null;
                switchPanel(true, false);
                this.maskView.setVisibility(View.GONE);
                LoadingDialogManager.getInstance().setLoading(false);
                return;
            case SPEEDTESTFAILED:
                // This does the same teardown as stopSpeedTest, but only when a test was running;
                // pendingResult and the mask are then cleared below in every case.
                if (this.scanStatus == WifiScanStatus.UPLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING || this.scanStatus == WifiScanStatus.SPEEDTESTINGMIDDLE || this.scanStatus == WifiScanStatus.CONNECTING) {
                    if (this.speedTestProxy != null) {
                        this.speedTestProxy.release();
                        this.speedTestProxy = null;
                    }
                    if (this.speedTestCallback != null) {
                        this.speedTestCallback.detach();
                        this.speedTestCallback = null;
                    }
                    showErrorDialog(this.context.getString(R.string.vpn_net_test_error_server_access), true);
                }
                this.pendingResult = null;
                switchPanel(true, false);
                this.maskView.setVisibility(View.GONE);
                LoadingDialogManager.getInstance().setLoading(false);
                return;
            // SCANFINISHED, UPLOADSPEEDTESTING, SPEEDTESTINGMIDDLE and SPEEDTESTFINISED have no
            // side effects here; updateViews alone applies them.
            default:
                return;
        }
    }

    private void showErrorDialog(String message, boolean fromFailure) {
        String buttonText = this.context.getResources().getString(R.string.vpn_net_test_try_again);
        // fromFailure true marks a failure: the button reads OK and dismissing does not restart. fromFailure false
        // labels it "try again", and clicking restarts from DEFAULT.
        if (fromFailure) {
            // Each path sends its own report code, 12 for a failure dialog and 11 for a
            // network-change dialog.
            new WifiSecurityReport((byte) 12, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
            buttonText = this.context.getString(android.R.string.ok);
        } else {
            new WifiSecurityReport((byte) 11, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
        }
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        this.errorDialog = new NetTestErrorDialog(this.context, message, buttonText, new ErrorClickListener(this, fromFailure));
        this.errorDialog.show();
    }

    /**
     * userStopped is true for a user stop, which is reported and recorded on the callback for the end-result
     * mapping. The callback stays attached, so a later onTestFinished can still match its id.
     */
    private void finishSpeedTest(boolean userStopped) {
        // A user stop sends report code 10. A network switch passes false, so a stopped test is
        // later mapped to SCAN_SPEEDFAILED and not to SCAN.
        if (userStopped) {
            new WifiSecurityReport((byte) 10, false, (byte) 0, 0, (short) 0, 0, 0, 0).reportNow();
        }
        if (this.speedTestCallback != null) {
            this.speedTestCallback.userStopped = userStopped;
        }
        if (this.speedTestProxy != null) {
            this.speedTestProxy.release();
            this.speedTestProxy = null;
        }
    }

    public final void onEventMainThread(WifiScanEvent eventMessage) {
        // Taken once, like the main page's ConnectEvent: a later page doesn't scan for it again.
        EventBus.getDefault().removeStickyEvent(eventMessage);
        // Only the "event_start_wifi_scan" name starts a run; other WifiScanEvent names are
        // removed and otherwise ignored.
        if (eventMessage.name.equals("event_start_wifi_scan")) {
            this.startedByEvent = true;
            // A launch's event can come before the page has been shown and read the network.
            refreshNetworkState();
            // A run already in progress, or a DISABLE state from a missing network, keeps the
            // event from starting anything.
            if (this.scanStatus == WifiScanStatus.DEFAULT) {
                toggleScan();
            }
        }
    }

    /**
     * Receives speed-test events, forwards them to the speed panel and turns phase changes into
     * status changes on the main thread. It also keeps the last ping and speed values for the
     * final result. owner is read and cleared under the instance lock because events arrive from
     * the test while detach runs on the main thread.
     */
    private static class SpeedTestCallback implements SpeedTestListener {
        private static final String TAG = SpeedTestCallback.class.getSimpleName();
        private WifiTestView owner = null;
        /**
         * Creation time in milliseconds, used as the run id that every posted task compares with
         * the view's live speedTestCallback.
         */
        private long id = -1;
        private float downloadSpeed = -1.0f;
        private float uploadSpeed = -1.0f;
        private int pingLatency = -1;
        /**
         * Set by finishSpeedTest; onTestFinished uses it to tell a user stop from a forced stop.
         */
        boolean userStopped = false;
        /**
         * True when the test started from DEFAULT with no scan before it; such a test has no scan
         * result to merge.
         */
        private boolean fromDefault = false;
        private SpeedTestUi speedTestUi;

        public SpeedTestCallback(WifiTestView view, SpeedTestUi speedTestUi, boolean fromDefault) {
            this.owner = view;
            this.id = System.currentTimeMillis();
            this.speedTestUi = speedTestUi;
            this.fromDefault = fromDefault;
        }

        @Override
        public final void onCancel() {
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onPingResult(int ping) {
            if (this.speedTestUi != null) {
                this.speedTestUi.setPingLatency(ping);
            }
            // The latest ping is kept for the final result and defaults to -1 if none arrives.
            this.pingLatency = ping;
        }

        @Override
        public final void onTimeout() {
        }

        @Override
        public final void onPrepare() {
            if (this.speedTestUi != null) {
                this.speedTestUi.onFirstSpeed();
            }
            if (this.speedTestUi != null) {
                this.speedTestUi.setTestStatusMessage("CONNECTIVITY");
            }
        }

        @Override
        public final void onDownloadStart() {
            if (this.speedTestUi != null) {
                this.speedTestUi.onDownloadStart();
            }
            if (this.speedTestUi != null) {
                this.speedTestUi.setTestStatusMessage(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_est_download_speed));
            }
            postStatus(WifiScanStatus.DOWNLOADSPEEDTESTING);
        }

        @Override
        public final void onUploadFinish() {
        }

        @Override
        public final void onDownloadProgress(float progressBytes, float totalBytes) {
            if (this.speedTestUi != null) {
                this.speedTestUi.setDownloadSpeed(progressBytes, totalBytes);
            }
            // The value times 8 divided by 1048576, so 2621440 gives 20.0. Each progress call
            // overwrites it, so the last call decides the final download speed.
            this.downloadSpeed = ((progressBytes * 8.0f) / 1048576.0f);
        }

        @Override
        public final void onUploadStart() {
            if (this.speedTestUi != null) {
                this.speedTestUi.setTestStatusMessage(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_est_upload_speed));
            }
            postStatus(WifiScanStatus.UPLOADSPEEDTESTING);
        }

        @Override
        public final void onUploadProgress(float progressBytes, float totalBytes) {
            if (this.speedTestUi != null) {
                this.speedTestUi.setUploadSpeed(progressBytes, totalBytes);
            }
            // Converted the same way as the download value; the last progress call sets the stored
            // upload speed.
            this.uploadSpeed = ((progressBytes * 8.0f) / 1048576.0f);
        }

        @Override
        public final void onRealTimeSpeed(float speed) {
            if (this.speedTestUi != null) {
                this.speedTestUi.setRealTimeSpeed(speed);
            }
        }

        @Override
        public final void onDownloadFinish() {
            postStatus(WifiScanStatus.SPEEDTESTINGMIDDLE);
        }

        @Override
        public final void onTestFinished(boolean success, int errorCode, int endStatus) {
            // A failed test with no scan before it goes SPEEDTESTFAILED then DEFAULT, which shows
            // the error dialog. After a scan, a failure still produces a result so the scan
            // findings are not lost.
            if (!success && this.fromDefault) {
                postStatus(WifiScanStatus.SPEEDTESTFAILED, WifiScanStatus.DEFAULT);
                return;
            }
            // Mapping: success gives SCAN_SPEED; failure gives SCAN_SPEEDFAILED. A STATUS_STOPPED
            // end gives SCAN after a user stop, which shows the scan without speeds, and
            // SCAN_SPEEDFAILED after a forced stop.
            ResultType resultType = ResultType.SCAN_SPEED;
            if (!success) {
                resultType = ResultType.SCAN_SPEEDFAILED;
            } else if (endStatus == WifiSpeedTestPage.STATUS_STOPPED && this.userStopped) {
                resultType = ResultType.SCAN;
            } else if (endStatus == WifiSpeedTestPage.STATUS_STOPPED && !this.userStopped) {
                resultType = ResultType.SCAN_SPEEDFAILED;
            }
            WifiTestView view;
            synchronized (this) {
                view = this.owner;
            }
            // The 500 ms delay runs SpeedResultRunnable on the main thread; a detached callback
            // passes a null owner, which that runnable ignores.
            new Handler(Looper.getMainLooper()).postDelayed(new SpeedResultRunnable(view, this.downloadSpeed, this.uploadSpeed, this.pingLatency, resultType, this.id), 500);
        }

        /**
         * Applies the statuses in the given order on the main thread through ScanStatusTask,
         * tagged with this run's id.
         */
        private void postStatus(WifiScanStatus... wifiScanStatusArr) {
            WifiTestView view;
            synchronized (this) {
                view = this.owner;
            }
            new Handler(Looper.getMainLooper()).post(new ScanStatusTask(view, this.id, wifiScanStatusArr));
        }

        public final void detach() {
            synchronized (this) {
                this.owner = null;
            }
        }
    }

    /**
     * NetworkMonitor listener for one scan. Each callback that reports something posts to the main
     * looper and then clears owner, so a scan delivers at most one outcome through it.
     */
    private static final class ScanCallback implements NetworkMonitor.ScanListener {
        private WifiTestView owner = null;
        /**
         * Creation time in milliseconds; ScanFinishedRunnable only acts if the view still holds a
         * callback with this id.
         */
        long id = -1;
        private long startTime = -1;

        public ScanCallback(WifiTestView wifiTestView) {
            this.owner = wifiTestView;
            this.id = System.currentTimeMillis();
            this.startTime = this.id;
        }

        @Override
        public final void onScanFailed() {
            // Failure goes SCANFAILED then DEFAULT without an id check, so the error dialog
            // appears only if the status is still SCANNING when it runs.
            new Handler(Looper.getMainLooper()).post(new StatusSequenceRunnable(this.owner, WifiScanStatus.SCANFAILED, WifiScanStatus.DEFAULT));
            this.owner = null;
        }

        @Override
        public final void onScanCancelled() {
            this.owner = null;
        }

        @Override
        public final void onScanTimeout(WifiAssessResult wifiAssessResult) {
            // A timed-out scan stores its elapsed seconds on the view and posts its partial result
            // at once, marked timed out.
            long currentTimeMillis = System.currentTimeMillis() - this.startTime;
            this.owner.testDuration = currentTimeMillis / 1000;
            postResult(new ScanOutcome(wifiAssessResult, true, ResultType.SCAN), 0);
        }

        @Override
        public final void onScanFinished(WifiAssessResult wifiAssessResult) {
            long currentTimeMillis = System.currentTimeMillis() - this.startTime;
            // Keep the scan animation visible for at least 3 seconds
            if (currentTimeMillis < 3000) {
                currentTimeMillis = 3000 - currentTimeMillis;
            } else {
                currentTimeMillis = 0;
            }
            postResult(new ScanOutcome(wifiAssessResult, false, ResultType.SCAN), currentTimeMillis);
        }

        private void postResult(ScanOutcome scanOutcome, long delay) {
            new Handler(Looper.getMainLooper()).postDelayed(new ScanFinishedRunnable(this.owner, scanOutcome, this.id), delay);
            this.owner = null;
        }
    }

    /**
     * Bundles a WifiAssessResult with whether the scan timed out and the result type; it is kept
     * in pendingResult and passed to showResult.
     */
    private static final class ScanOutcome {
        boolean timedOut = false;
        ResultType type = ResultType.SCAN;
        WifiAssessResult result = null;

        public ScanOutcome(WifiAssessResult wifiAssessResult, boolean timedOut, ResultType resultType) {
            this.result = wifiAssessResult;
            this.timedOut = timedOut;
            this.type = resultType;
        }
    }

    /**
     * Applies a finished scan on the main thread. The id and SCANNING checks skip it if the scan
     * was cancelled, replaced or stopped in the meantime. Its fields are cleared after one run.
     */
    private static final class ScanFinishedRunnable implements Runnable {
        private WifiTestView owner = null;
        private ScanOutcome outcome = null;
        private long id = -1;

        public ScanFinishedRunnable(WifiTestView wifiTestView, ScanOutcome scanOutcome, long id) {
            this.owner = wifiTestView;
            this.outcome = scanOutcome;
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.owner.scanCallback != null && this.owner.scanCallback.id == this.id && this.owner.scanStatus == WifiScanStatus.SCANNING) {
                    this.owner.setScanStatus(WifiScanStatus.SCANFINISHED);
                    this.owner.maskView.setVisibility(View.VISIBLE);
                    // pendingResult is set before CONNECTING, so the speed test that starts from
                    // SCANFINISHED merges its speeds into this scan result.
                    this.owner.pendingResult = this.outcome;
                    this.owner.maskView.setVisibility(View.GONE);
                    this.owner.scanCallback = null;
                    // Going from SCANFINISHED to CONNECTING starts the speed test with fromDefault
                    // false.
                    this.owner.setScanStatus(WifiScanStatus.CONNECTING);
                }
            } finally {
                this.owner = null;
                this.outcome = null;
            }
        }
    }

    /**
     * Builds the final outcome on the main thread once the speed test ends. It acts only if the
     * run id still matches and a test state is active, so a run that was cancelled or replaced in
     * the 500 ms delay is ignored.
     */
    private static final class SpeedResultRunnable implements Runnable {
        private WifiTestView owner = null;
        private float downloadSpeed = 0.0f;
        private float uploadSpeed = 0.0f;
        private int pingLatency = 0;
        private long id = -1;
        private final ResultType resultType;

        public SpeedResultRunnable(WifiTestView wifiTestView, float downloadSpeed, float uploadSpeed, int pingLatency, ResultType resultType, long id) {
            this.owner = wifiTestView;
            this.downloadSpeed = downloadSpeed;
            this.uploadSpeed = uploadSpeed;
            this.pingLatency = pingLatency;
            this.resultType = resultType;
            this.id = id;
        }

        @Override
        public final void run() {
            ScanOutcome scanOutcome = null;
            try {
                if (this.owner == null) {
                } else if (this.owner.speedTestCallback != null && this.owner.speedTestCallback.id == this.id && (this.owner.scanStatus == WifiScanStatus.UPLOADSPEEDTESTING || this.owner.scanStatus == WifiScanStatus.DOWNLOADSPEEDTESTING || this.owner.scanStatus == WifiScanStatus.SPEEDTESTINGMIDDLE || this.owner.scanStatus == WifiScanStatus.CONNECTING)) {
                    // Turns the stored start time into elapsed seconds, for example a start 42,300
                    // ms ago gives 42.
                    this.owner.testDuration = (System.currentTimeMillis() - this.owner.testDuration) / 1000;
                    this.owner.maskView.setVisibility(View.VISIBLE);
                    this.owner.setScanStatus(WifiScanStatus.SPEEDTESTFINISED);
                    // SCAN and SCAN_SPEEDFAILED need a scan result to report; without one (a
                    // cellular test that was stopped or failed) scanOutcome stays null and the run
                    // just resets.
                    if (ResultType.SCAN == this.resultType || ResultType.SCAN_SPEEDFAILED == this.resultType) {
                        if (!(this.owner.pendingResult == null || this.owner.pendingResult.result == null)) {
                            scanOutcome = new ScanOutcome(new WifiAssessResult(this.owner.pendingResult.result, this.downloadSpeed, this.uploadSpeed, this.pingLatency, ResultType.SCAN == this.resultType), this.owner.pendingResult.timedOut, this.resultType);
                        }
                    } else if (this.owner.pendingResult == null || this.owner.pendingResult.result == null) {
                        VpnStatusNotifier.getInstance();
                        boolean vpnConnected = VpnServiceManager.getInstance().getConnectionState() == 7;
                        scanOutcome = new ScanOutcome(new WifiAssessResult(vpnConnected ? SecurityLevel.FULL : SecurityLevel.LOW, vpnConnected, vpnConnected, false, 0, this.downloadSpeed, this.uploadSpeed, this.pingLatency, true), false, ResultType.SPEED);
                    } else {
                        scanOutcome = new ScanOutcome(new WifiAssessResult(this.owner.pendingResult.result, this.downloadSpeed, this.uploadSpeed, this.pingLatency, true), this.owner.pendingResult.timedOut, ResultType.SCAN_SPEED);
                    }
                    // No outcome means nothing to show, so the test is torn down and the page
                    // returns to DEFAULT.
                    if (scanOutcome == null) {
                        this.owner.maskView.setVisibility(View.GONE);
                        if (this.owner.speedTestProxy != null) {
                            this.owner.speedTestProxy.release();
                            this.owner.speedTestProxy = null;
                        }
                        if (this.owner.speedTestCallback != null) {
                            this.owner.speedTestCallback.detach();
                            this.owner.speedTestCallback = null;
                        }
                        this.owner.setScanStatus(WifiScanStatus.DEFAULT);
                        LoadingDialogManager.getInstance().setLoading(false);
                    } else {
                        // The outcome is shown after another 1000 ms by SpeedTestFinishRunnable,
                        // checked against the same id.
                        new Handler().postDelayed(new SpeedTestFinishRunnable(this.owner, scanOutcome, this.id), 1000);
                    }
                }
            } finally {
                this.owner = null;
            }
        }
    }

    /**
     * Last step of a speed run: it shows the outcome, or keeps it in pendingResult while
     * inBackground, and tears down the test. It does nothing if the run id no longer matches.
     */
    private static final class SpeedTestFinishRunnable implements Runnable {
        private WifiTestView owner = null;
        private ScanOutcome outcome = null;
        private long id = -1;

        public SpeedTestFinishRunnable(WifiTestView wifiTestView, ScanOutcome scanOutcome, long id) {
            this.owner = wifiTestView;
            this.outcome = scanOutcome;
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.owner.speedTestCallback == null || this.owner.speedTestCallback.id != this.id) {
                    return;
                }
                // The outcome is delivered only if the status is still SPEEDTESTFINISED. A return
                // to DEFAULT is then scheduled 1000 ms later, and that step fades back to the scan
                // panel.
                if (this.owner.scanStatus == WifiScanStatus.SPEEDTESTFINISED) {
                    if (!this.owner.inBackground) {
                        this.owner.showResult(this.outcome);
                    } else {
                        this.owner.pendingResult = this.outcome;
                    }
                    new Handler().postDelayed(new StatusSequenceRunnable(this.owner, WifiScanStatus.DEFAULT), 1000);
                }
                // Teardown runs whenever the id matched, even if the status changed, so the
                // callback and proxy are always released here.
                this.owner.maskView.setVisibility(View.GONE);
                if (this.owner.speedTestProxy != null) {
                    this.owner.speedTestProxy.release();
                    this.owner.speedTestProxy = null;
                }
                if (this.owner.speedTestCallback != null) {
                    this.owner.speedTestCallback.detach();
                    this.owner.speedTestCallback = null;
                }
            } finally {
                this.owner = null;
                this.outcome = null;
            }
        }
    }

    /**
     * Applies status changes posted by SpeedTestCallback on the main thread. They are skipped if
     * the callback was detached (owner null) or the view now holds a different test.
     */
    private static final class ScanStatusTask implements Runnable {
        private WifiTestView owner = null;
        private List<WifiScanStatus> statuses = new ArrayList<>();
        private long id = -1;

        public ScanStatusTask(WifiTestView wifiTestView, long id, WifiScanStatus... wifiScanStatusArr) {
            this.owner = wifiTestView;
            for (WifiScanStatus add : wifiScanStatusArr) {
                this.statuses.add(add);
            }
            this.id = id;
        }

        @Override
        public final void run() {
            try {
                if (this.owner != null && this.id != -1 && this.owner.speedTestCallback != null && this.owner.speedTestCallback.id == this.id) {
                    for (WifiScanStatus status : this.statuses) {
                        this.owner.setScanStatus(status);
                    }
                }
            } finally {
                this.owner = null;
                this.statuses = null;
            }
        }
    }

    /**
     * Applies its statuses in order with no run-id check. It is used for scan failures and for the
     * return to DEFAULT after a result, and it can only run once because it clears its fields.
     */
    private static final class StatusSequenceRunnable implements Runnable {
        private WifiTestView owner = null;
        private List<WifiScanStatus> statuses = new ArrayList<>();

        public StatusSequenceRunnable(WifiTestView wifiTestView, WifiScanStatus... wifiScanStatusArr) {
            this.owner = wifiTestView;
            for (WifiScanStatus add : wifiScanStatusArr) {
                this.statuses.add(add);
            }
        }

        @Override
        public final void run() {
            for (WifiScanStatus status : this.statuses) {
                this.owner.setScanStatus(status);
            }
            this.owner = null;
            this.statuses.clear();
            this.statuses = null;
        }
    }

    /**
     * Cross-fades the two panels over 500 ms. The animated value is the scan panel's alpha and its
     * complement is the speed panel's. It runs 0 to 1 when showing the scan panel and 1 to 0
     * otherwise.
     */
    private static final class AlphaAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private WifiTestView owner = null;
        private boolean showScan = true;

        public AlphaAnimator(WifiTestView wifiTestView, boolean showScan) {
            this.owner = wifiTestView;
            this.showScan = showScan;
            addListener(this);
            addUpdateListener(this);
            setDuration(500);
            if (showScan) {
                setFloatValues(new float[]{0.0f, 1.0f});
            } else {
                setFloatValues(new float[]{1.0f, 0.0f});
            }
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            if (this.owner != null) {
                // Both panels are made visible for the duration of the fade; the end or cancel
                // callback hides the one that lost.
                this.owner.scanView.setVisibility(View.VISIBLE);
                this.owner.speedTestView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            if (this.owner.scanView != null) {
                this.owner.scanView.setAlpha(floatValue);
            }
            if (this.owner.speedTestView != null) {
                this.owner.speedTestView.setAlpha(1.0f - floatValue);
            }
        }

        @Override
        public final void onAnimationRepeat(Animator animator) {
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            // A cancel snaps both panels to this animator's target and frees the slot, so
            // switchPanel can start a new fade on its next call.
            if (this.owner != null) {
                this.owner.scanView.setVisibility(this.showScan ? View.VISIBLE : View.INVISIBLE);
                this.owner.scanView.setAlpha(this.showScan ? 1.0f : 0.0f);
                this.owner.speedTestView.setVisibility(this.showScan ? View.INVISIBLE : View.VISIBLE);
                this.owner.speedTestView.setAlpha(this.showScan ? 0.0f : 1.0f);
                this.owner.alphaAnimator = null;
                this.owner = null;
            }
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            if (this.owner != null) {
                this.owner.scanView.setVisibility(this.showScan ? View.VISIBLE : View.INVISIBLE);
                this.owner.scanView.setAlpha(this.showScan ? 1.0f : 0.0f);
                this.owner.speedTestView.setVisibility(this.showScan ? View.INVISIBLE : View.VISIBLE);
                this.owner.speedTestView.setAlpha(this.showScan ? 0.0f : 1.0f);
                this.owner.alphaAnimator = null;
                this.owner = null;
            }
        }
    }

    /**
     * Speed-panel stop button: marks the test as stopped by the user, which later maps a
     * STATUS_STOPPED end to SCAN.
     */
    private static final class StopClickListener implements View.OnClickListener {
        private WifiTestView owner;

        public StopClickListener(WifiTestView wifiTestView) {
            this.owner = wifiTestView;
        }

        @Override
        public final void onClick(View view) {
            if (this.owner != null) {
                this.owner.finishSpeedTest(true);
            }
        }
    }

    private static final class NetworkTypeTask extends AsyncTask<Void, Void, Byte> {
        private WifiTestView owner = null;

        public NetworkTypeTask(WifiTestView wifiTestView) {
            this.owner = wifiTestView;
        }

        @Override
        protected final Byte doInBackground(Void... voids) {
            // Categories reported: Wi-Fi that passes NetworkMonitor.checkWifi is 1, Wi-Fi that
            // fails it is 2, types 4 and 0 are 4, every other type is 3.
            byte category = (byte) 1;
            int networkType = NetworkUtil.getNetworkType(this.owner.context);
            if (networkType == 1) {
                if (!NetworkMonitor.checkWifi(this.owner.context)) {
                    category = (byte) 2;
                }
            } else {
                category = (networkType != 4 && networkType != 0) ? (byte) 3 : (byte) 4;
            }
            return Byte.valueOf(category);
        }

        @Override
        protected final void onPostExecute(Byte category) {
            super.onPostExecute(category);
            VpnStatusNotifier.getInstance();
            boolean vpnConnected = VpnServiceManager.getInstance().getConnectionState() == 7;
            new WifiSecurityReport((byte) 1, vpnConnected, category, 0, (short) 0, 0, 0, 0).reportNow();
            this.owner = null;
        }
    }

    /**
     * Click handler for the error dialog. After a network-change dialog it restarts a run if the
     * page is back in DEFAULT. After a failure dialog it only dismisses. It acts once, then drops
     * its owner.
     */
    private static final class ErrorClickListener implements View.OnClickListener {
        private boolean fromFailure = false;
        private WifiTestView owner;

        public ErrorClickListener(WifiTestView wifiTestView, boolean fromFailure) {
            this.owner = wifiTestView;
            this.fromFailure = fromFailure;
        }

        @Override
        public final void onClick(View view) {
            if (this.owner != null) {
                if (this.owner.errorDialog != null) {
                    this.owner.errorDialog.dismiss();
                }
                if (!this.fromFailure && this.owner.scanStatus == WifiScanStatus.DEFAULT) {
                    this.owner.toggleScan();
                }
                this.owner = null;
            }
        }
    }

    /**
     * Connectivity broadcast receiver that refreshes the page's network state; onDestroy clears
     * owner so later broadcasts do nothing.
     */
    private static final class NetworkChangeReceiver extends CmsBaseReceiver {
        private WifiTestView owner = null;

        public NetworkChangeReceiver(WifiTestView wifiTestView) {
            this.owner = wifiTestView;
        }

        @Override
        public final void onPreHandle(Context context, Intent intent) {
            if (this.owner != null) {
                this.owner.refreshNetworkState();
            }
        }
    }
}
