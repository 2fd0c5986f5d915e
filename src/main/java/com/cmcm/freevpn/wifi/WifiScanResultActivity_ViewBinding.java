/*
 * Connects a WifiScanResultActivity to its inflated layout. The constructor looks up each
 * @BindView view by resource id, assigns it to the activity's field, and gives the close and
 * connect buttons debounced click listeners that forward to onClick. Those two views are also kept
 * here, so unbind can remove their listeners later. unbind nulls the activity's bound fields and
 * both listeners, and can succeed only once; a second call throws. Each lookup is a required one,
 * so a layout missing any of these ids fails inside the constructor instead of leaving a null
 * field.
 */
package com.cmcm.freevpn.wifi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class WifiScanResultActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and a null value marks the bindings as
   * already cleared.
   */
  private WifiScanResultActivity target;

  /**
   * Holds the close button, so unbind can detach its listener after the activity's field has been
   * nulled.
   */
  private View view2131296281;

  /**
   * Holds the connect button for the same reason: to detach its listener in unbind.
   */
  private View view2131296630;

  public WifiScanResultActivity_ViewBinding(final WifiScanResultActivity target, View source) {
    this.target = target;

    // Reused for both clickable lookups; each result is stored in a field before the next lookup
    // overwrites it.
    View view;
    target.mActionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mActionBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_bar_close_button, "field 'mActionBarCloseButton' and method 'onClick'");
    target.mActionBarCloseButton = view;
    view2131296281 = view;
    // Debouncing drops rapid repeated clicks. The listener captures the final target parameter, so
    // it keeps calling the activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards to the activity's onClick, which tells the two buttons apart by view id.
        target.onClick(p0);
      }
    });
    target.mEnhanceSecurityLayout = Utils.findRequiredView(source, R.id.enhance_security_layout, "field 'mEnhanceSecurityLayout'");
    view = Utils.findRequiredView(source, R.id.enhance_security_button, "field 'mConnectButton' and method 'onClick'");
    target.mConnectButton = view;
    view2131296630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The typed lookup also checks that the view has the given class, and the quoted field name is
    // used in the error message when it fails.
    target.mSecurityLevelContainer = Utils.findRequiredViewAsType(source, R.id.security_level_result_container, "field 'mSecurityLevelContainer'", LinearLayout.class);
    target.mSecurityLevelResult = Utils.findRequiredViewAsType(source, R.id.security_level_result_title, "field 'mSecurityLevelResult'", TextView.class);
    target.mSecurityLevelDivider = Utils.findRequiredView(source, R.id.security_level_result_divider, "field 'mSecurityLevelDivider'");
    target.mVpnConnectionResult = Utils.findRequiredViewAsType(source, R.id.vpn_connection_result, "field 'mVpnConnectionResult'", TextView.class);
    target.mNetworkTypeResult = Utils.findRequiredViewAsType(source, R.id.network_type_result, "field 'mNetworkTypeResult'", TextView.class);
    target.mIpAddressResult = Utils.findRequiredViewAsType(source, R.id.ip_address_result, "field 'mIpAddressResult'", TextView.class);
    target.mWifiSniffedResult = Utils.findRequiredViewAsType(source, R.id.wifi_sniffed_result, "field 'mWifiSniffedResult'", TextView.class);
    target.mDeviceSharingResult = Utils.findRequiredViewAsType(source, R.id.device_sharing_result, "field 'mDeviceSharingResult'", TextView.class);
    target.mSpeedTestContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_container, "field 'mSpeedTestContainer'", ViewGroup.class);
    target.mSpeedTestOKContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_ok_container, "field 'mSpeedTestOKContainer'", ViewGroup.class);
    target.mSpeedTestFailedContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_failed_container, "field 'mSpeedTestFailedContainer'", ViewGroup.class);
    target.mSpeedTestFailedTextView = Utils.findRequiredViewAsType(source, R.id.speed_test_error_textview, "field 'mSpeedTestFailedTextView'", TextView.class);
    target.mSpeedTestResult = Utils.findRequiredViewAsType(source, R.id.speed_test_result_title, "field 'mSpeedTestResult'", TextView.class);
    target.mSpeedTestDivider = Utils.findRequiredView(source, R.id.speed_test_result_divider, "field 'mSpeedTestDivider'");
    target.mDownloadSpeedTitle = Utils.findRequiredViewAsType(source, R.id.download_speed_title, "field 'mDownloadSpeedTitle'", TextView.class);
    target.mDownloadSpeedResult = Utils.findRequiredViewAsType(source, R.id.download_speed_result, "field 'mDownloadSpeedResult'", TextView.class);
    target.mUploadSpeedTitle = Utils.findRequiredViewAsType(source, R.id.upload_speed_title, "field 'mUploadSpeedTitle'", TextView.class);
    target.mUploadSpeedResult = Utils.findRequiredViewAsType(source, R.id.upload_speed_result, "field 'mUploadSpeedResult'", TextView.class);
    target.mPingSpeedTitle = Utils.findRequiredViewAsType(source, R.id.ping_speed_title, "field 'mPingSpeedTitle'", TextView.class);
    target.mPingSpeedResult = Utils.findRequiredViewAsType(source, R.id.ping_speed_result, "field 'mPingSpeedResult'", TextView.class);
    target.mNetConnResult = Utils.findRequiredViewAsType(source, R.id.net_connectivity_result, "field 'mNetConnResult'", TextView.class);
    target.mNetContainer = Utils.findRequiredViewAsType(source, R.id.net_connectivity_container, "field 'mNetContainer'", ViewGroup.class);
    target.mNetSeparator = Utils.findRequiredView(source, R.id.net_connectivity_separator, "field 'mNetSeparator'");
  }

  @Override
  public void unbind() {
    WifiScanResultActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference views that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    target.mActionBarTitle = null;
    target.mActionBarCloseButton = null;
    target.mEnhanceSecurityLayout = null;
    target.mConnectButton = null;
    target.mSecurityLevelContainer = null;
    target.mSecurityLevelResult = null;
    target.mSecurityLevelDivider = null;
    target.mVpnConnectionResult = null;
    target.mNetworkTypeResult = null;
    target.mIpAddressResult = null;
    target.mWifiSniffedResult = null;
    target.mDeviceSharingResult = null;
    target.mSpeedTestContainer = null;
    target.mSpeedTestOKContainer = null;
    target.mSpeedTestFailedContainer = null;
    target.mSpeedTestFailedTextView = null;
    target.mSpeedTestResult = null;
    target.mSpeedTestDivider = null;
    target.mDownloadSpeedTitle = null;
    target.mDownloadSpeedResult = null;
    target.mUploadSpeedTitle = null;
    target.mUploadSpeedResult = null;
    target.mPingSpeedTitle = null;
    target.mPingSpeedResult = null;
    target.mNetConnResult = null;
    target.mNetContainer = null;
    target.mNetSeparator = null;

    // Removing the listeners drops their captured references to the activity, and the held views
    // are then released as well.
    view2131296281.setOnClickListener(null);
    view2131296281 = null;
    view2131296630.setOnClickListener(null);
    view2131296630 = null;
  }
}
