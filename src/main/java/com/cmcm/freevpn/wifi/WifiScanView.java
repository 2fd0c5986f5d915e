/*
 * Scan-button panel of the Wi-Fi page, which inflates its layout and binds the loading button,
 * wave circle, ring background, title and message views. setScanStatus drives the visuals: it
 * first applies an enabled or disabled look, then picks title and message via
 * updateTitleAndMessage, starts or stops the spinner, and sets the ring drawable and alpha via
 * updateConnectBackground. startLoading and stopLoading are guarded by the loading flag, so
 * repeated calls do nothing. On normal screens, stopLoading plays a 2-second expand-and-fade of
 * the ring before restoring it. The stored network status chooses the title and the DEFAULT
 * message, so it should be set before DEFAULT is shown.
 */
package com.cmcm.freevpn.wifi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ui.view.BubbleSpreadView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.ui.view.WaveCircleView;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * WiFi scan UI.
 */
public class WifiScanView extends RelativeLayout implements IWifiUI.SecondaryWifiUI {

    private static final String TAG = WifiScanView.class.getSimpleName();

    /**
     * Clickable centre button; clicks go to the listener given in setButtonClickListener.
     */
    private VPNLoadingView loadingView = null;

    protected WaveCircleView waveView;

    protected View connectBackground;

    private TextView messageView = null;

    /**
     * 常态下动画中心
     */
    private View scanRootView = null;

    /**
     * Null until the first setScanStatus; updateConnectBackground leaves the ring untouched while
     * it is null.
     */
    private IWifiUI.WifiScanStatus scanStatus;

    /**
     * True from startLoading until stopLoading; it makes both methods idempotent.
     */
    private boolean loading = false;

    private TextView titleView = null;

    /**
     * Values 1, 2, 3 and 5 are distinguished by the title and message logic; other values fall
     * into defaults.
     */
    private int networkStatus;

    /**
     * Ring animation started by the last stopLoading; the next stopLoading cancels it and replaces
     * it.
     */
    private ValueAnimator animator;

    public WifiScanView(Context context) {
        super(context);
        initViews();
    }

    public WifiScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public WifiScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setButtonClickListener(OnClickListener listener) {
        loadingView.setOnClickListener(listener);
    }

    /**
     * Every constructor calls this, and the other methods use the bound views without null checks,
     * so the layout must contain all of these ids.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_wifi_scan_view, this);
        loadingView = ((VPNLoadingView) this.findViewById(R.id.scant_btn_main));
        waveView = ((WaveCircleView)this.findViewById(R.id.scan_heartbeat));
        connectBackground = this.findViewById(R.id.connect_btn_main_bg);
        messageView = (TextView) this.findViewById(R.id.scanning_message);
        scanRootView = this.findViewById(R.id.scan_btn_main_root);
        titleView = ((TextView) this.findViewById(R.id.scan_title));

        waveView.bringToFront();
        waveView.startWave();
        loadingView.stop();
        // A failing small-screen check is treated as a normal screen.
        boolean tValue = false;
        try {
            tValue = ScreenSizeUtil.isSmallScreen();
        } catch (Exception e) {
            tValue = false;
        }
        if (tValue) {
            // On small screens, the root is resized to bubbleRadius*2 and the inner bubble to
            // innerBubbleRadius*2. For example, a radius of 60 gives 120 as both width and height.
            float initialBubbleRadius = BubbleSpreadView.bubbleRadius * 2;
            float expandedBubbleRadius = BubbleSpreadView.innerBubbleRadius * 2;
            messageView.setTextSize(10.0f);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            if (expandedBubbleRadius > 0 && initialBubbleRadius > 0) {
                if (scanRootView != null) {
                    DensityUtils.setViewSize(scanRootView,
                            initialBubbleRadius, initialBubbleRadius);
                }
                View innerBubble = findViewById(R.id.scan_profile_inner);
                if (innerBubble != null) {
                    DensityUtils.setViewSize(innerBubble,
                            expandedBubbleRadius, expandedBubbleRadius);
                }

                // The wave start radius is half of that size converted from dp to px. The wave is
                // stopped and started again after the change.
                waveView.setStartBubbleRadius(
                        DensityUtils.dpToPx(getContext(), initialBubbleRadius / 2));
                waveView.stopWave();
                waveView.startWave();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the whole panel act as a single unit in activity transitions on API 21 and
            // later.
            this.setTransitionGroup(true);
        }
    }

    public static void onShowStart() {

    }

    public static void onHideEnd() {

    }

    /**
     * Stops the spinner, which plays the ring animation if loading was active, and stops the wave;
     * cancelScan below does the same steps.
     */
    public final void stopScan() {
        stopLoading();
        waveView.stopWave();
    }


    public static void onPause() {
    }

    public static void onResume() {
    }

    public final void cancelScan() {
        stopLoading();
        waveView.stopWave();
    }

    /**
     * DISABLE dims the ring to 128/255, makes the button unclickable, stops the wave and sets the
     * title alpha to 0.2. Every other status restores full alpha, clickability and the wave before
     * the status-specific branch runs.
     */
    public void setScanStatus(IWifiUI.WifiScanStatus scanStatus) {
        IWifiUI.WifiScanStatus oldStatus = this.scanStatus;
        this.scanStatus = scanStatus;
        if (this.scanStatus == IWifiUI.WifiScanStatus.DISABLE) {
            connectBackground.getBackground().setAlpha(128);
            loadingView.setClickable(false);
            waveView.stopWave();
            titleView.setAlpha(0.2f);
            titleView.setTextColor(
                    ContextCompat.getColor(getContext(),
                            android.R.color.white));
        } else {
            connectBackground.getBackground().setAlpha(255);
            loadingView.setClickable(true);
            waveView.startWave();
            titleView.setAlpha(1);
            titleView.setTextColor(
                    ContextCompat.getColor(getContext(),
                            android.R.color.white));
        }

        if (this.scanStatus == IWifiUI.WifiScanStatus.SCANNING) {
            updateTitleAndMessage();
            startLoading();
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.CONNECTING) {
            updateConnectBackground();
            // When CONNECTING follows SCANFINISHED, the current text and spinner state are kept;
            // from any other previous status, the text is updated and the spinner starts.
            if (oldStatus != IWifiUI.WifiScanStatus.SCANFINISHED) {
                updateTitleAndMessage();
                startLoading();
            }
        } else if (this.scanStatus != IWifiUI.WifiScanStatus.SCANFINISHED) {
            // Only SCANFAILED returns early, without a ring update. DOWNLOADSPEEDTESTING, DEFAULT,
            // DISABLE and any other status except SCANFINISHED update the text, stop the spinner
            // and refresh the ring.
            if (this.scanStatus != IWifiUI.WifiScanStatus.DOWNLOADSPEEDTESTING) {
                if (this.scanStatus == IWifiUI.WifiScanStatus.SCANFAILED) {
                    updateTitleAndMessage();
                    stopLoading();
                    return;
                }
            }
            updateTitleAndMessage();
            stopLoading();
            updateConnectBackground();
        }
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
        // Values 2, 3 and 5 select the speed-only title; 1 and every other value select the
        // security-and-speed title.
        if (this.networkStatus != 1
                && (this.networkStatus == 3
                || this.networkStatus == 2
                || this.networkStatus == 5)) {
            titleView.setText(R.string.vpn_net_test_speed_test);
        } else {
            titleView.setText(R.string.vpn_net_test_sec_and_speed_test);
        }
    }

    /**
     * DOWNLOADSPEEDTESTING keeps the existing message text and colours the title with the
     * high-security colour. DEFAULT chooses its message from networkStatus: 1 gives the combined
     * intro, 2, 3 or 5 give the speed intro, and any other value hides the message.
     */
    private void updateTitleAndMessage() {
        if (this.scanStatus == IWifiUI.WifiScanStatus.SCANNING) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.vpn_wifi_checking);
            titleView.setAlpha(1);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.DOWNLOADSPEEDTESTING) {
            messageView.setVisibility(VISIBLE);
            titleView.setAlpha(1);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(),
                            R.color.wifi_security_level_high));
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.SCANFAILED) {
            messageView.setVisibility(GONE);
            titleView.setAlpha(0.2f);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(),
                            android.R.color.white));
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.DEFAULT) {
            messageView.setVisibility(VISIBLE);
            if (this.networkStatus == 1) {
                messageView.setText(R.string.vpn_net_test_intro_sec_and_speed);
            } else if (this.networkStatus == 3
                    || this.networkStatus == 2
                    || this.networkStatus == 5) {
                messageView.setText(R.string.vpn_net_test_intro_speed);
            } else {
                messageView.setVisibility(GONE);
            }
            titleView.setAlpha(1);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.DISABLE) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.vpn_net_test_intro_sec_and_speed);
            titleView.setAlpha(0.2f);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(),
                            android.R.color.white));
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.CONNECTING) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.vpn_net_test_init);
            titleView.setAlpha(1);
            titleView
                    .setTextColor(ContextCompat.getColor(getContext(),
                            android.R.color.white));
        } else {
            messageView.setVisibility(GONE);
            titleView.setAlpha(1);
            titleView.setTextColor(
                    ContextCompat.getColor(getContext(), android.R.color.white));

        }
    }

    private void startLoading() {
        if (loading) {
            return;
        }
        loading = true;

        // The ring is refreshed before the spinner starts, so SCANNING or CONNECTING hide the ring
        // at that moment.
        updateConnectBackground();

        loadingView.repeatCount = -1;
        loadingView.setLoadingColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.btn_intro_bg))
                .prepare().reset().start();
    }


    private void stopLoading() {
        if (!loading) {
            return;
        }
        loading = false;

        // Cancelling a previous animator on Android also delivers its onAnimationEnd, which resets
        // the ring scale. Its listeners are then removed before a new animator replaces it.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }
        // Small screens skip the animation and restore the ring at once.
        if (ScreenSizeUtil.isSmallScreen()) {
            updateConnectBackground();
        } else {
            // Animated value v runs from 0 to 2, with alpha = 2 - v and scale = 1 + v/2. At v = 1
            // the ring has alpha 1 and scale 1.5; at v = 2 it has alpha 0 and scale 2.
            animator = ValueAnimator.ofFloat(0, 2);
            animator.setDuration(2000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The scale is restored and the status drawable and alpha are reapplied. For
                    // statuses that updateConnectBackground does not handle, such as SCANFINISHED,
                    // the ring keeps the alpha of 0 left by the animation.
                    animator.removeAllListeners();
                    animator.removeAllUpdateListeners();
                    connectBackground.setScaleX(1);
                    connectBackground.setScaleY(1);
                    updateConnectBackground();
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    connectBackground.setAlpha(2 - value);
                    connectBackground.setScaleX(1 + value / 2);
                    connectBackground.setScaleY(1 + value / 2);
                }

            });
            animator.start();
        }
        loadingView.stop();
    }

    /**
     * DOWNLOADSPEEDTESTING shows the green ring; DEFAULT, SCANFAILED and DISABLE show the grey
     * ring; SCANNING and CONNECTING set the grey ring fully transparent. Any other status, or
     * null, changes nothing.
     */
    public final void updateConnectBackground() {
        if (this.scanStatus == IWifiUI.WifiScanStatus.DOWNLOADSPEEDTESTING) {
            connectBackground.setAlpha(1);
            connectBackground
                    .setBackgroundResource(R.drawable.connecting_outter_green);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.DEFAULT
                || this.scanStatus == IWifiUI.WifiScanStatus.SCANFAILED
                || this.scanStatus == IWifiUI.WifiScanStatus.DISABLE) {
            connectBackground.setAlpha(1);
            connectBackground
                    .setBackgroundResource(R.drawable.connect_outter_gray_bg);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.SCANNING) {
            connectBackground
                    .setBackgroundResource(R.drawable.connect_outter_gray_bg);
            connectBackground.setAlpha(0);
        } else if (this.scanStatus == IWifiUI.WifiScanStatus.CONNECTING) {
            connectBackground
                    .setBackgroundResource(R.drawable.connect_outter_gray_bg);
            connectBackground.setAlpha(0);
        }
    }
}
