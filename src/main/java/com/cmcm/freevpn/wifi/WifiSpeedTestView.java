/*
 * Speed-test panel on the Wi-Fi page. Each SpeedTestUi setter stores its value in a SpeedState and
 * posts an empty message to a Handler bound to the thread that built the view. handleMessage reads
 * the latest state and updates the text views on that thread, so the setters can be called from a
 * test thread. If several setter calls happen before delivery, each message shows the newest
 * stored value. Only the real-time speed, ping, status-text and first-speed messages change the
 * UI. setScanStatus and setNetworkStatus control message visibility, ping reset and the skip
 * button.
 */
package com.cmcm.freevpn.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.speedtest.api.SpeedTestUi;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.text.DecimalFormat;

/**
 * Wifi 扫描页面中，测速功能所使用的 view.
 */
public class WifiSpeedTestView extends RelativeLayout
        implements Handler.Callback, SpeedTestUi, IWifiUI.PrimaryWifiUI {

    private static final String TAG = WifiSpeedTestView.class.getSimpleName();

    private View skipView;

    private TextView pingValueView;

    private TextView pingUnitView;

    private TextView speedDigitView;

    private TextView speedUnitView;

    private TextView messageView = null;
    private View rootView;
    private IWifiUI.WifiScanStatus scanStatus;
    private int networkStatus;

    private float speed = 0f;

    private static final int MESSAGE_REAL_TIME_SPEED = 0;
    private static final int MESSAGE_DOWNLOAD_SPEED = 1;
    private static final int MESSAGE_UPLOAD_SPEED = 2;
    private static final int MESSAGE_PING_LATENCY = 3;
    private static final int MESSAGE_STATUS_TEXT = 4;
    private static final int MESSAGE_FINISHED = 5;
    private static final int MESSAGE_FIRST_SPEED = 6;
    private static final int MESSAGE_START_DOWNLOAD = 7;
    private Handler handler;

    /**
     * Latest values written by the setters and read by handleMessage when each message is
     * delivered.
     */
    SpeedState state;

    private static final class SpeedState {
        public float downloadMax;

        public float uploadMax;

        public int pingLatency;

        public float realTimeSpeed;

        public float downloadSpeed;

        public float uploadSpeed;

        public String statusMessage;

        private SpeedState() {
        }
    }

    public WifiSpeedTestView(Context context) {
        super(context);
        initViews();
    }

    public WifiSpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public WifiSpeedTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_wifi_speed_test, this);
        // Handler(Callback) uses the Looper of the constructing thread, normally the UI thread for
        // a view, so handleMessage runs there.
        handler = new Handler(this);
        state = new SpeedState();
        speedDigitView = (TextView) this
                .findViewById(R.id.speed_digit);
        speedUnitView = (TextView) this
                .findViewById(R.id.speed_unit);
        // The speed digits and unit stay hidden until MESSAGE_FIRST_SPEED arrives.
        speedDigitView.setVisibility(INVISIBLE);
        speedUnitView.setVisibility(INVISIBLE);
        speedDigitView.setText("0.00");
        pingValueView = (TextView) this
                .findViewById(R.id.speed_testing_ping_value);
        pingUnitView = (TextView) this
                .findViewById(R.id.speed_testing_ping_unit);
        pingValueView.setText("--");
        messageView = (TextView) this.findViewById(R.id.speed_testing_message);
        rootView = this.findViewById(R.id.speed_test_layout_root);
        skipView = findViewById(R.id.speed_testing_skip);
    }

    @Override
    public void setScanStatus(IWifiUI.WifiScanStatus scanStatus) {
        this.scanStatus = scanStatus;
        if (this.scanStatus == IWifiUI.WifiScanStatus.UPLOADSPEEDTESTING) {
            messageView.setVisibility(VISIBLE);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.DOWNLOADSPEEDTESTING) {
            messageView.setVisibility(VISIBLE);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.SPEEDTESTFINISED) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.vpn_wifi_check_completed);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.SPEEDTESTFAILED) {
            messageView.setVisibility(GONE);
        } else if (this.scanStatus != IWifiUI.WifiScanStatus.DEFAULT
                && this.scanStatus == IWifiUI.WifiScanStatus.CONNECTING) {
            pingValueView.setText("--");
        }


    }

    @Override
    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
        // The skip button is shown only for network status 1.
        if (this.networkStatus == 1) {
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
    }

    public void setButtonClickListener(OnClickListener listener) {
        skipView.setOnClickListener(listener);
    }

    public void setSpeed(float newSpeed) {
        speed = newSpeed;

    }

    @Override
    public void setRealTimeSpeed(float speed) {
        state.realTimeSpeed = speed;
        handler.sendEmptyMessage(MESSAGE_REAL_TIME_SPEED);
    }

    @Override
    public final void setDownloadSpeed(float downloadSpeed,
                            float max) {
        state.downloadSpeed = downloadSpeed;
        state.downloadMax = max;

        handler.sendEmptyMessage(MESSAGE_DOWNLOAD_SPEED);
    }

    @Override
    public final void setUploadSpeed(float uploadSpeed, float max) {
        state.uploadSpeed = uploadSpeed;
        state.uploadMax = max;

        handler.sendEmptyMessage(MESSAGE_UPLOAD_SPEED);
    }

    @Override
    public void setPingLatency(float latencyInMs) {
        // The cast truncates toward zero, so 23.9 ms is shown as 23; a negative value later
        // displays "--".
        state.pingLatency = (int) latencyInMs;

        handler.sendEmptyMessage(MESSAGE_PING_LATENCY);
    }

    @Override
    public void setTestStatusMessage(String statusMessage) {
        state.statusMessage = statusMessage;

        handler.sendEmptyMessage(MESSAGE_STATUS_TEXT);
    }

    @Override
    public final void onDownloadStart() {

        handler.sendEmptyMessage(MESSAGE_START_DOWNLOAD);

    }

    @Override
    public final void onFirstSpeed() {

        handler.sendEmptyMessage(MESSAGE_FIRST_SPEED);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REAL_TIME_SPEED:
                float speed = state.realTimeSpeed;
                // "##0.00" always prints two decimals and at least one integer digit, so 3.456
                // shows as "3.46" and 0.5 as "0.50".
                String formattedSpeed = new DecimalFormat("##0.00")
                        .format(speed);
                this.speedDigitView.setText(formattedSpeed);
                return true;
            // These codes are consumed without any UI change.
            case MESSAGE_DOWNLOAD_SPEED:
            case MESSAGE_UPLOAD_SPEED:
            case MESSAGE_FINISHED:
            case MESSAGE_START_DOWNLOAD:
                return true;
            case MESSAGE_PING_LATENCY:
                if (pingValueView != null) {
                    // Zero and positive latencies show the number with its unit; negative values
                    // show "--" and hide the unit.
                    if (state.pingLatency >= 0) {
                        pingValueView.setText(String.valueOf(state.pingLatency));
                        pingUnitView.setVisibility(View.VISIBLE);
                    } else {
                        pingValueView.setText("--");
                        pingUnitView.setVisibility(View.GONE);
                    }
                }
                return true;
            case MESSAGE_STATUS_TEXT:
                final String statusMessage = state.statusMessage;
                if (messageView != null) {
                    messageView.setText(statusMessage);
                }
                return true;
            case MESSAGE_FIRST_SPEED:
                this.speedDigitView.setVisibility(VISIBLE);
                this.speedUnitView.setVisibility(VISIBLE);
                return true;
            // Returning false lets the Handler fall back to its own handleMessage for unknown
            // codes.
            default:
                return false;
        }
    }
}
