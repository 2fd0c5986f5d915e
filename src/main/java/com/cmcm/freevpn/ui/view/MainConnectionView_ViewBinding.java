// Generated code from Butter Knife. Do not modify!
package com.cmcm.freevpn.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import free.vpn.usa.unlock.proxy.leopard.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds MainConnectionView's fields to views found by id under a source view, and routes clicks on
 * seven of those views to target.onClick. unbind undoes both. Every lookup is required, so a
 * layout missing any of these ids makes the constructor throw.
 */
public class MainConnectionView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and relies on that to detect a
   * second call.
   */
  private MainConnectionView target;

  /**
   * Keeps this clickable view so unbind can remove its listener. The six fields after it do the
   * same for the other clickable views.
   */
  private View view2131165538;

  private View view2131165541;

  private View view2131165545;

  private View view2131165573;

  private View view2131165558;

  private View view2131165570;

  private View view2131165550;

  /**
   * Searches the target itself, so the target must be a View whose subtree contains all of these
   * ids.
   */
  @UiThread
  public MainConnectionView_ViewBinding(MainConnectionView target) {
    this(target, target);
  }

  /**
   * Reads the view tree and sets listeners, so it must run on the UI thread.
   */
  @UiThread
  public MainConnectionView_ViewBinding(final MainConnectionView target, View source) {
    this.target = target;

    // Holds each view that is both stored and clickable, so that the same view can also be kept in
    // its view2131165538-style field.
    View view;
    // The string names the field in the error message thrown when the id is missing.
    target.mHideAllUiView = Utils.findRequiredView(source, R.id.hide_all_ui_event_view, "field 'mHideAllUiView'");
    target.mTopArea = Utils.findRequiredView(source, R.id.top_main, "field 'mTopArea'");
    view = Utils.findRequiredView(source, R.id.start_profile_main, "field 'mSelectProfileMain' and method 'onClick'");
    target.mSelectProfileMain = view;
    view2131165538 = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another before passing
    // it to doClick, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same target.onClick, which has to tell them apart by the
        // view passed as p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_profile, "field 'start_profile' and method 'onClick'");
    // castView checks that the found view is a TextView and throws, naming the field, if it is
    // not. The uncast view is the one that gets the listener and is kept for unbind.
    target.start_profile = Utils.castView(view, R.id.start_profile, "field 'start_profile'", TextView.class);
    view2131165541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call. It is used for fields
    // that need no click listener.
    target.mProfileIcon = Utils.findRequiredViewAsType(source, R.id.start_profile_cc, "field 'mProfileIcon'", ImageView.class);
    target.mProfileIconFont = Utils.findRequiredViewAsType(source, R.id.start_profile_cc_icon, "field 'mProfileIconFont'", TextView.class);
    // Checked as a ViewGroup, so the view at middle_main must be a container.
    target.mMiddleArea = Utils.findRequiredViewAsType(source, R.id.middle_main, "field 'mMiddleArea'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.bottom_info, "field 'mBottomArea' and method 'onClick'");
    target.mBottomArea = view;
    view2131165545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mBottomPadding = Utils.findRequiredView(source, R.id.real_bottom_padding, "field 'mBottomPadding'");
    target.mLoadingMain = Utils.findRequiredView(source, R.id.loading_main, "field 'mLoadingMain'");
    target.mHintMain = Utils.findRequiredView(source, R.id.hint_main, "field 'mHintMain'");
    view = Utils.findRequiredView(source, R.id.hint_main_close, "field 'mHintMainClose' and method 'onClick'");
    target.mHintMainClose = view;
    view2131165573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIconPointSymTop = Utils.findRequiredView(source, R.id.icon_point1, "field 'mIconPointSymTop'");
    target.connect_profile = Utils.findRequiredViewAsType(source, R.id.connect_profle, "field 'connect_profile'", TextView.class);
    target.connect_profile_sub = Utils.findRequiredViewAsType(source, R.id.connect_profile_sub, "field 'connect_profile_sub'", TextView.class);
    target.mProfileCost = Utils.findRequiredViewAsType(source, R.id.profile_cost, "field 'mProfileCost'", TextView.class);
    // Custom view types are checked as well, so the layout must put a ConnectingInfoLayout at this
    // id or binding throws.
    target.mConnectingInfoLayout = Utils.findRequiredViewAsType(source, R.id.connecting_info_layout, "field 'mConnectingInfoLayout'", ConnectingInfoLayout.class);
    target.mConnectingInfoContainerLayout = Utils.findRequiredView(source, R.id.connecting_info_container_layout, "field 'mConnectingInfoContainerLayout'");
    target.mConnectingInfoIdleText = Utils.findRequiredViewAsType(source, R.id.idle_state_bottom_info_text, "field 'mConnectingInfoIdleText'", TextView.class);
    target.mGuideViewLayout = Utils.findRequiredViewAsType(source, R.id.guide_view_layout, "field 'mGuideViewLayout'", MainConnectionBottomGuideView.class);
    target.mMainMiddleOuterCircle = Utils.findRequiredView(source, R.id.connect_btn_main_root, "field 'mMainMiddleOuterCircle'");
    // Three fields share the VPNLoadingView type, but each is looked up and checked against its
    // own id.
    target.mConnectOutterMain = Utils.findRequiredViewAsType(source, R.id.connect_btn_main, "field 'mConnectOutterMain'", VPNLoadingView.class);
    target.mLoadingCircle = Utils.findRequiredViewAsType(source, R.id.loading_circle, "field 'mLoadingCircle'", VPNLoadingView.class);
    target.mConnectOutterMainRetry = Utils.findRequiredViewAsType(source, R.id.connect_btn_main_retry_circle, "field 'mConnectOutterMainRetry'", VPNLoadingView.class);
    target.mConnectOutterMainBg = Utils.findRequiredView(source, R.id.connect_btn_main_bg, "field 'mConnectOutterMainBg'");
    view = Utils.findRequiredView(source, R.id.connect_profile_inner, "field 'mConnectInnerMain' and method 'onClick'");
    target.mConnectInnerMain = view;
    view2131165558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mHeartBeatView1 = Utils.findRequiredViewAsType(source, R.id.connect_heartbeat, "field 'mHeartBeatView1'", WaveCircleView.class);
    target.mBubbleSpread = Utils.findRequiredViewAsType(source, R.id.connect_bubble_main, "field 'mBubbleSpread'", BubbleSpreadView.class);
    target.mConnectSecondInfo = Utils.findRequiredViewAsType(source, R.id.connect_second_info, "field 'mConnectSecondInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_tap_to_disconnect, "field 'mBtnTapToDisconnect' and method 'onClick'");
    target.mBtnTapToDisconnect = Utils.castView(view, R.id.btn_tap_to_disconnect, "field 'mBtnTapToDisconnect'", Button.class);
    view2131165570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mImgDisconnectInMainCircle = Utils.findRequiredView(source, R.id.image_disconnect_in_main_circle, "field 'mImgDisconnectInMainCircle'");
    target.mImageShieldOut = Utils.findRequiredViewAsType(source, R.id.image_shield_outside, "field 'mImageShieldOut'", TextView.class);
    target.mImageShieldCheck = Utils.findRequiredViewAsType(source, R.id.image_shield_check, "field 'mImageShieldCheck'", TextView.class);
    target.mTextDisconnected = Utils.findRequiredViewAsType(source, R.id.tv_disconnected, "field 'mTextDisconnected'", TextView.class);
    target.mTextConnected = Utils.findRequiredViewAsType(source, R.id.tv_connected, "field 'mTextConnected'", TextView.class);
    target.mTextTapToDisconnect = Utils.findRequiredViewAsType(source, R.id.tv_tap_to_disconnect, "field 'mTextTapToDisconnect'", TextView.class);
    target.mTextVirtualIP = Utils.findRequiredViewAsType(source, R.id.tv_virtual_ip, "field 'mTextVirtualIP'", TextView.class);
    target.mViewVirtualIPDivider = Utils.findRequiredView(source, R.id.view_virtual_ip_divider, "field 'mViewVirtualIPDivider'");
    // Only a click is bound here. No field of the target holds this view, so view2131165550 is the
    // only reference to it.
    view = Utils.findRequiredView(source, R.id.g_carrier_msg, "method 'onClick'");
    view2131165550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws, because the first call has already cleared target.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainConnectionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails at the check above.
    this.target = null;

    // Every bound field of the target is set back to null, so after unbind the target no longer
    // holds these views and must not use them.
    target.mHideAllUiView = null;
    target.mTopArea = null;
    target.mSelectProfileMain = null;
    target.start_profile = null;
    target.mProfileIcon = null;
    target.mProfileIconFont = null;
    target.mMiddleArea = null;
    target.mBottomArea = null;
    target.mBottomPadding = null;
    target.mLoadingMain = null;
    target.mHintMain = null;
    target.mHintMainClose = null;
    target.mIconPointSymTop = null;
    target.connect_profile = null;
    target.connect_profile_sub = null;
    target.mProfileCost = null;
    target.mConnectingInfoLayout = null;
    target.mConnectingInfoContainerLayout = null;
    target.mConnectingInfoIdleText = null;
    target.mGuideViewLayout = null;
    target.mMainMiddleOuterCircle = null;
    target.mConnectOutterMain = null;
    target.mLoadingCircle = null;
    target.mConnectOutterMainRetry = null;
    target.mConnectOutterMainBg = null;
    target.mConnectInnerMain = null;
    target.mHeartBeatView1 = null;
    target.mBubbleSpread = null;
    target.mConnectSecondInfo = null;
    target.mBtnTapToDisconnect = null;
    target.mImgDisconnectInMainCircle = null;
    target.mImageShieldOut = null;
    target.mImageShieldCheck = null;
    target.mTextDisconnected = null;
    target.mTextConnected = null;
    target.mTextTapToDisconnect = null;
    target.mTextVirtualIP = null;
    target.mViewVirtualIPDivider = null;

    // Each kept clickable view loses its listener, which releases that listener's hold on the
    // target, and then its reference is dropped.
    view2131165538.setOnClickListener(null);
    view2131165538 = null;
    view2131165541.setOnClickListener(null);
    view2131165541 = null;
    view2131165545.setOnClickListener(null);
    view2131165545 = null;
    view2131165573.setOnClickListener(null);
    view2131165573 = null;
    view2131165558.setOnClickListener(null);
    view2131165558 = null;
    view2131165570.setOnClickListener(null);
    view2131165570 = null;
    view2131165550.setOnClickListener(null);
    view2131165550 = null;
  }
}
