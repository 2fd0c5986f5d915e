/*
 * Shows a one-time report of a network assessment that arrives through the launching Intent.
 * onCreate reads a parcelable WifiAssessResult and the timeout, data-type, network-type and id
 * extras. It then picks the action-bar title, decides whether the security and speed sections are
 * visible, and fills their texts and colours. The screen closes through the close button, the
 * connect button, or the first pause after it has been resumed, and each of these calls finish.
 * The connectClicked flag is shared by onClick, finish and onDestroy: unless connect was pressed,
 * finish and onDestroy both reset the loading dialog's showing state.
 */
package com.cmcm.freevpn.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.analytics.WifiSecurityReport;
import com.cmcm.freevpn.ui.AdStateHolder;
import com.cmcm.freevpn.ui.BaseAppCompatActivity;
import com.cmcm.freevpn.util.WifiAssessResult;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.Locale;

public class WifiScanResultActivity extends BaseAppCompatActivity {
    private static final String TAG = WifiScanResultActivity.class.getSimpleName();

    @BindView(R.id.action_bar_title) TextView mActionBarTitle;
    @BindView(R.id.action_bar_close_button) View mActionBarCloseButton;

    @BindView(R.id.enhance_security_layout) View mEnhanceSecurityLayout;
    @BindView(R.id.enhance_security_button) View mConnectButton;

    @BindView(R.id.security_level_result_container) LinearLayout mSecurityLevelContainer;
    @BindView(R.id.security_level_result_title) TextView mSecurityLevelResult;
    @BindView(R.id.security_level_result_divider) View mSecurityLevelDivider;

    @BindView(R.id.vpn_connection_result) TextView mVpnConnectionResult;
    @BindView(R.id.network_type_result) TextView mNetworkTypeResult;
    @BindView(R.id.ip_address_result) TextView mIpAddressResult;
    @BindView(R.id.wifi_sniffed_result) TextView mWifiSniffedResult;
    @BindView(R.id.device_sharing_result) TextView mDeviceSharingResult;

    @BindView(R.id.speed_test_result_container) ViewGroup mSpeedTestContainer;
    @BindView(R.id.speed_test_result_ok_container) ViewGroup mSpeedTestOKContainer;
    @BindView(R.id.speed_test_result_failed_container) ViewGroup mSpeedTestFailedContainer;
    @BindView(R.id.speed_test_error_textview) TextView mSpeedTestFailedTextView;
    @BindView(R.id.speed_test_result_title) TextView mSpeedTestResult;
    @BindView(R.id.speed_test_result_divider) View mSpeedTestDivider;
    @BindView(R.id.download_speed_title) TextView mDownloadSpeedTitle;
    @BindView(R.id.download_speed_result) TextView mDownloadSpeedResult;
    @BindView(R.id.upload_speed_title) TextView mUploadSpeedTitle;
    @BindView(R.id.upload_speed_result) TextView mUploadSpeedResult;
    @BindView(R.id.ping_speed_title) TextView mPingSpeedTitle;
    @BindView(R.id.ping_speed_result) TextView mPingSpeedResult;

    @BindView(R.id.net_connectivity_result) TextView mNetConnResult;
    @BindView(R.id.net_connectivity_container) ViewGroup mNetContainer;
    @BindView(R.id.net_connectivity_separator) View mNetSeparator;

    /**
     * Becomes true in onResume; after that, onPause finishes the activity, so leaving the screen
     * closes the report instead of keeping it.
     */
    private boolean resumed = false;
    /**
     * Set only by the connect button, before finish; while true, finish and onDestroy skip
     * resetting the loading dialog's showing state.
     */
    private boolean connectClicked = false;
    /**
     * Read from the "wifi_is_timeout" extra; when true, the device count always gets a "+" suffix,
     * even when fewer than 10 devices are reported.
     */
    private boolean timeout = false;
    /**
     * Read from "wifi_data_type": 1, 3 and 4 show both sections, 2 shows only the speed section,
     * and any other value keeps the layout's own visibility.
     */
    private int dataType = 0;
    /**
     * Read from "wifi_network_type": 2, 3 and 5 get the cellular title, and every other value gets
     * a Wi-Fi name title.
     */
    private int networkType = 0;
    /**
     * Read from the "wifi_id" extra and used as the title. getStringExtra can give null, which
     * TextUtils.isEmpty treats as empty, so the current SSID is used instead.
     */
    private String wifiId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
        setContentView(R.layout.activity_wifi_scan_result);
        // Binding must follow setContentView because it looks the views up in the inflated layout;
        // every @BindView field is null until this call.
        ButterKnife.bind(this);

        WifiAssessResult assessResult = null;
        final Intent intent = getIntent();
        // A missing intent or missing assessment closes the screen. finish does not stop onCreate,
        // so the null check below still has to return early.
        if(intent == null) {
            finish();
        } else {
            assessResult = intent.getParcelableExtra("wifi_assess");
            if(assessResult == null) {
                finish();
            } else {
                timeout = intent.getBooleanExtra("wifi_is_timeout", false);
                dataType = intent.getIntExtra("wifi_data_type", 0);
                networkType = intent.getIntExtra("wifi_network_type", 0);
                wifiId = intent.getStringExtra("wifi_id");
            }
        }

        // Without this return, the rest of onCreate would dereference a null assessResult, even
        // though finish has already been requested.
        if(assessResult == null) {
            finish();
            return;
        }

        DensityUtils.expandTouchArea(findViewById(R.id.action_bar_layout), mActionBarCloseButton, -60, -65);

        // for cellular network
        switch (networkType) {
            case 2:
            case 3:
            case 5:
                mActionBarTitle.setText(getString(R.string.vpn_net_test_cellular_data));
                break;

            default:
                // A non-empty wifiId takes precedence. Otherwise the device's SSID is used, and if
                // that is empty too the title becomes an empty string.
                String wifiName = TextUtils.isEmpty(wifiId) ? NetworkUtil.getWifiSsid(this) : wifiId;
                if (TextUtils.isEmpty(wifiName)) {
                    wifiName = "";
                }
                // Removes one leading and one trailing double quote. For example, "\"Cafe\""
                // becomes Cafe, while quotes inside the name are kept.
                wifiName = wifiName.replaceAll("^\"|\"$", "");
                mActionBarTitle.setText(wifiName);
                break;
        }

        // other data types keep the layout's visibility
        switch (dataType) {
            case 4:
            case 3:
            case 1:
                mSecurityLevelContainer.setVisibility(View.VISIBLE);
                mSpeedTestContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                mSecurityLevelContainer.setVisibility(View.GONE);
                mSpeedTestContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // This test reads the visibility that was just set, or the layout default when dataType
        // matched no case, so the section is filled only when it is actually shown.
        if (mSecurityLevelContainer.getVisibility() == View.VISIBLE) {
            // Any security level other than these three leaves the title and divider as the layout
            // defined them.
            switch (assessResult.securityLevel) {
                case LOW:
                    mSecurityLevelResult.setText(String.format(getString(R.string.vpn_net_test_sec_level), getString(R.string.vpn_net_test_sec_risky)));
                    mSecurityLevelResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_low));
                    mSecurityLevelDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_low));
                    break;
                case MEDIUM:
                    mSecurityLevelResult.setText(String.format(getString(R.string.vpn_net_test_sec_level), getString(R.string.vpn_net_test_sec_optimizable)));
                    mSecurityLevelResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_medium));
                    mSecurityLevelDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_medium));
                    break;
                case FULL:
                    mSecurityLevelResult.setText(String.format(getString(R.string.vpn_net_test_sec_level), getString(R.string.vpn_net_test_sec_high)));
                    mSecurityLevelResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high));
                    mSecurityLevelDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high));
                    break;
            }

            showResultText(assessResult.vpnConnected, R.string.vpn_wifi_item_vpn_subtitle_connected, R.string.vpn_wifi_item_vpn_subtitle_disconnected, mVpnConnectionResult);
            // With the VPN connected, the encryption row always reads end-to-end, whatever the
            // encrypted flag says.
            if (assessResult.vpnConnected) {
                mNetworkTypeResult.setText(R.string.vpn_net_test_enc_e2e);
                mNetworkTypeResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));
            } else {
                showResultText(assessResult.encrypted, R.string.vpn_net_test_enc_partial, R.string.vpn_net_test_enc_none, mNetworkTypeResult);
            }
            // The IP row follows the VPN state alone: hidden when connected, exposed otherwise.
            showResultText(assessResult.vpnConnected, R.string.vpn_wifi_item_ip_subtitle_hidden, R.string.vpn_wifi_item_ip_subtitle_exposed, mIpAddressResult);
            showResultText(assessResult.sniffProtected, R.string.vpn_wifi_item_type_subtitle_protected, R.string.vpn_wifi_item_siffing_subtitle_risk, mWifiSniffedResult);

            // The connectivity row and its separator appear only when the internet is not
            // reachable, so the internet-reachable text set below is never visible.
            mNetContainer.setVisibility(assessResult.internetAccessible ? View.GONE : View.VISIBLE);
            mNetSeparator.setVisibility(assessResult.internetAccessible ? View.GONE : View.VISIBLE);
            mNetConnResult.setText(assessResult.internetAccessible ? R.string.vpn_net_test_conn_internet : R.string.vpn_net_test_conn_local);
            mNetConnResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));

            // device sharing result
            final boolean tmepTimeOut = timeout;
            // The count is capped at 10 and raised to at least 1. For example, 12 devices gives
            // "10+", 3 devices with timeout gives "3+", and 0 devices without timeout gives "1". A
            // connected VPN appends the protected label in parentheses.
            boolean threshold = assessResult.deviceCount >= 10;
            boolean shared = threshold || tmepTimeOut;
            int deviceCount = threshold ? 10 : assessResult.deviceCount;
            deviceCount = deviceCount > 0 ? deviceCount : 1;
            String stmpCount = deviceCount + (shared ? "+" : "");
            String vpnStatus = assessResult.vpnConnected ? (" (" + getString(R.string.vpn_wifi_item_type_subtitle_protected) + ")") : "";
            stmpCount += vpnStatus;

            mDeviceSharingResult.setText(stmpCount);
            mDeviceSharingResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));
        }

        if (mSpeedTestContainer.getVisibility() == View.VISIBLE) {
            // Both speeds must be positive, or the level stays 0. Download speed alone then picks
            // the level: below 1.5 is slow, below 4.5 is fair, and anything higher is excellent.
            // For example, download 3.2 with upload 0.8 gives 2 (fair), and download 6 with upload
            // 0 gives 0.
            int level = 0;
            // 1: slow; 2: fair; 3: excellent; other: none
            if ((assessResult.downloadSpeed <= 0) || (assessResult.uploadSpeed <= 0)) {
                level = 0;
            } else if ((assessResult.downloadSpeed >= 0) && (assessResult.downloadSpeed < 1.5F)) {
                level = 1;
            } else if ((assessResult.downloadSpeed >= 1.5F) && (assessResult.downloadSpeed < 4.5F)) {
                level = 2;
            } else if (assessResult.downloadSpeed >= 4.5F) {
                level = 3;
            }

            switch (level) {
                case 1: // slow
                    mSpeedTestOKContainer.setVisibility(View.VISIBLE);
                    mSpeedTestFailedContainer.setVisibility(View.GONE);

                    mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed), getString(R.string.vpn_net_test_speed_slow)));
                    mSpeedTestResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_low));
                    mSpeedTestDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_low));
                    break;
                case 2: // fair
                    mSpeedTestOKContainer.setVisibility(View.VISIBLE);
                    mSpeedTestFailedContainer.setVisibility(View.GONE);

                    mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed), getString(R.string.vpn_net_test_speed_fair)));
                    mSpeedTestResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_medium));
                    mSpeedTestDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_medium));
                    break;
                case 3: // excellent
                    mSpeedTestOKContainer.setVisibility(View.VISIBLE);
                    mSpeedTestFailedContainer.setVisibility(View.GONE);

                    mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed), getString(R.string.vpn_net_test_speed_excellent)));
                    mSpeedTestResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high));
                    mSpeedTestDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high));
                    break;
                // A level of 0 hides the normal results, shows the incomplete-test message, and
                // fills the title's placeholder with the "none" string in the neutral colour.
                case 0:
                default:
                    mSpeedTestOKContainer.setVisibility(View.GONE);

                    mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed), getString(R.string.vpn_net_test_enc_none)));
                    mSpeedTestResult.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));
                    mSpeedTestDivider.setBackgroundColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));
                    mSpeedTestFailedContainer.setVisibility(View.VISIBLE);
                    mSpeedTestFailedTextView.setText(R.string.vpn_net_test_speed_test_incomplete);
                    break;
            }
            // Speeds are printed even when the test is incomplete. Locale.US keeps the decimal
            // point as "." with one digit, for example 3.24 becomes "3.2 Mbps".
            mDownloadSpeedResult.setText(String.format(Locale.US, "%.1f Mbps", assessResult.downloadSpeed));
            mUploadSpeedResult.setText(String.format(Locale.US, "%.1f Mbps", assessResult.uploadSpeed));

            // A negative ping means there is no measurement, so a dash placeholder is shown
            // instead of a negative number.
            if (assessResult.pingMs < 0) {
                mPingSpeedResult.setText("--");
            } else {
                mPingSpeedResult.setText(String.format(Locale.US, "%d ms", assessResult.pingMs));
            }
        }

        // The enhance-security prompt is shown only when the VPN is disconnected and the internet
        // is reachable; otherwise the next check hides it.
        mEnhanceSecurityLayout.setVisibility(assessResult.vpnConnected ? View.GONE : View.VISIBLE);
        if (!assessResult.internetAccessible) {
            mEnhanceSecurityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{R.id.root_layout};
    }

    @OnClick({R.id.action_bar_close_button, R.id.enhance_security_button})
    public void onClick(View view) {
        // The clicked id is compared with the bound views' ids, which is how this one handler
        // tells the two @OnClick buttons apart.
        final int id = view.getId();
        if (id == mActionBarCloseButton.getId()) {
            finish();
        } else if (id == mConnectButton.getId()) {
            // The report is sent before the flag and result are set; its arguments are passed
            // exactly as written.
            new WifiSecurityReport((byte) 5, false, (byte)0, 0, (short)0, 0, 0, 0).reportNow();
            // Must be set before finish below, so the overridden finish and onDestroy leave the
            // loading dialog state untouched.
            connectClicked = true;
            // RESULT_OK tells the caller that connect was chosen. Other ways of closing leave
            // Android's default result, RESULT_CANCELED.
            setResult(RESULT_OK);
            // Saves the "wifi_test_card_pull_by_vpn" flag as true, only on this connect path.
            PrefManager.getInstance().putBoolean("wifi_test_card_pull_by_vpn", true);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause after the screen has been resumed closes it, so returning to the app does not
        // show this report again.
        if (resumed) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The same reset also runs in onDestroy, which covers destruction that does not go through
        // this method. It may run twice, since finish can be reached from both a button and
        // onPause.
        if (!connectClicked) {
            AdStateHolder.LoadingDialogManager.getInstance().setShowing(false);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (!connectClicked) {
            AdStateHolder.LoadingDialogManager.getInstance().setShowing(false);
        }

        super.onDestroy();
    }

    /**
     * Shows okText in the neutral colour, or failedText in the low-level colour, based on ok.
     */
    private void showResultText(boolean ok, int okText, int failedText, TextView text) {
        if (ok) {
            text.setText(okText);
            text.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_high_white));
        } else {
            text.setText(failedText);
            text.setTextColor(ContextCompat.getColor(WifiScanResultActivity.this, R.color.wifi_security_level_low));
        }
    }
}
