package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.AdPreloader;
import com.cmcm.freevpn.advertise.ConnectedAdRequestHelper;
import com.cmcm.freevpn.advertise.InterstitialAdHolder;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.anim.AnimationCallback;
import com.cmcm.freevpn.anim.AnimationHelper;
import com.cmcm.freevpn.anim.AnimationRunner;
import com.cmcm.freevpn.card.CardFactory;
import com.cmcm.freevpn.card.CardListHeader;
import com.cmcm.freevpn.card.CardListPresenter;
import com.cmcm.freevpn.card.CardManager;
import com.cmcm.freevpn.card.CardRegistry;
import com.cmcm.freevpn.card.CardState;
import com.cmcm.freevpn.card.DefaultCardIds;
import com.cmcm.freevpn.card2.Card;
import com.cmcm.freevpn.card2.CardHost;
import com.cmcm.freevpn.card2.CardSpanProvider;
import com.cmcm.freevpn.config.PromptConfig;
import com.cmcm.freevpn.events.ConnectEvent;
import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.DateInvalidEvent;
import com.cmcm.freevpn.events.DisconnectEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.events.NetworkChangeEvent;
import com.cmcm.freevpn.events.ServerDiscountEvent;
import com.cmcm.freevpn.events.ReconnectEvent;
import com.cmcm.freevpn.events.RegionUpdateEvent;
import com.cmcm.freevpn.feature.FeatureTracker;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.region.state.VpnStatusNotifier;
import com.cmcm.freevpn.report.EventReporter2;
import com.cmcm.freevpn.analytics.ActionReporter;
import com.cmcm.freevpn.report.items.ConnectReport;
import com.cmcm.freevpn.analytics.DisconnectReason;
import com.cmcm.freevpn.report.items.EntryReporter;
import com.cmcm.freevpn.analytics.SessionReporter;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.AdStateHolder.LoadingDialogManager;
import com.cmcm.freevpn.ui.AdStateHolder.ResultCallback;
import com.cmcm.freevpn.ui.ConnectionInfoResultActivity;
import com.cmcm.freevpn.ui.ProfileRegionListActivity;
import com.cmcm.freevpn.ui.VpnPermGuideWindow;
import com.cmcm.freevpn.ui.dialog.DialogManager;
import com.cmcm.freevpn.ui.dialog.EarnScoreDialog;
import com.cmcm.freevpn.ui.dialog.SimpleConfirmDialog;
import com.cmcm.freevpn.ui.dialog.UsagePromptDialog;
import com.cmcm.freevpn.ui.view.ErrorPrompt.SystemTimePrompt;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.FlagUrlUtil;
import com.cmcm.freevpn.util.LaunchablePackageCache;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.listener.VpnStateListener;
import com.cmcm.freevpn.vpnservice.service.ConnectionService;
import com.cmsecurity.essential.cloud.CloudConfig;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MainConnectionView extends BasePage implements CardHost, PushTopView.ScrollListener, VpnStateListener {
    /**
     * Request codes that onPageActivityResult branches on; the region list is started with the
     * first and the system VPN consent activity with the third, while the second is only matched
     * on return.
     */
    public static final int ACTIVITY_REQ_CODE_PROFILE = 4000;
    public static final int ACTIVITY_REQ_CODE_SYSTEM_DIALOG = 4002;
    public static final int ACTIVITY_REQ_CODE_VPN_PERM_DIALOG = 5001;
    /**
     * Height in dp of the card list left showing below the circle in expand mode; collapsedOffset
     * is the measured page height minus this value converted to pixels.
     */
    public static final int COLLAPSED_LIST_HEIGHT_DP = 160;
    /**
     * Single state object passed to every card; bindCardState recomputes its enabled flag from the
     * pending event queue before each bind.
     */
    private CardState cardState;
    Activity activity;
    /**
     * Connect arguments parked while the system VPN consent dialog is open, so
     * onPageActivityResult can call connectWithProfile with them after RESULT_OK;
     * startVpnConnection clears it at the start of every attempt, so a stale request is never
     * replayed.
     */
    private ConnectRequest pendingConnectRequest;
    private AnimationHelper animationHelper;
    /**
     * The two halves of the button-label crossfade, kept as fields so a new crossfade can cancel
     * one still running.
     */
    ValueAnimator fadeInAnimator;
    ValueAnimator fadeOutAnimator;
    /**
     * Page height taken on the first pre-draw; HeightCheckListener measures later heights against
     * it.
     */
    int lastHeight;
    /**
     * Y offset of the card list top in expand mode, and also the distance the expand animator
     * travels; recomputed by expandPanel and HeightCheckListener.
     */
    int collapsedOffset;
    int pendingOffset;
    private CardManager cardManager;
    /**
     * Difference between a re-measured page height and lastHeight; it is added to detailListOffset
     * when the bottom padding is sized.
     */
    private int heightDiff;
    /**
     * Guards onReleased so the card manager, listeners and the EventBus registration are set up
     * only once per view.
     */
    private boolean initialized;
    private VpnPermGuideWindow permissionDialog;
    private AutoConnectGuideView autoConnectGuide;
    /**
     * Height given to the bottom padding view in the state-7 layout; set equal to collapsedOffset
     * every time that is recomputed.
     */
    int detailListOffset;
    CardListPresenter detailListController;
    /**
     * Measured height of main_connection_view in pixels; 0 until the first pre-draw, which onPause
     * checks before expanding the panel directly.
     */
    int screenHeight;
    private AccountPlanListener planManager;
    Handler handler;
    /**
     * Resolved once, when the class is initialised, from the application instance, so the
     * application must exist before this class is first used.
     */
    private final static int connectedTextColor =
            ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.gen_primary_color);
    /**
     * Last state read from VpnServiceManager or received in onStateChanged. The click handler,
     * button rendering and pager locking branch on it in three groups: 7, the ConnectionStates
     * idle set, and every other value, which gets the connecting text and the cancel action.
     */
    public int connectionStatus = 0;
    /**
     * The fromState of the latest onStateChanged; updateConnectButton uses it to decide whether
     * the loading ring must be restarted.
     */
    private int previousStatus = 0;
    /**
     * Time of the last render that put the button into its state-7 text.
     */
    private long connectedSinceMillis = 0;
    /**
     * Text and colour the button label last showed, the starting point of the next crossfade;
     * while the text is still empty crossfadeButtonText skips the animation.
     */
    private String lastButtonText = "";
    private int lastButtonColor = 0;
    ValueAnimator outerAnimator;
    /**
     * Drives the red error flash shown for state 18; cancelled whenever the page is left or
     * hidden.
     */
    ValueAnimator retryAnimator;
    /**
     * Count of consecutive state-18 transitions since retryDialogShown was last cleared; it picks
     * the report code and is compared with the server value before the flash starts.
     */
    int retryCount = 0;
    /**
     * Set when a connect intent is sent and cleared at the end of each updateConnectButton that is
     * not skipped, so taps between the intent and the next render are ignored.
     */
    private volatile boolean clickLocked = false;
    /**
     * Region that connects use; every connect path returns early while it is null.
     */
    public RegionProfile currentProfile;
    /**
     * Scroll container of the card list; looked up in bindViews and again in attachDetailList if
     * still null.
     */
    PushTopView pushTopView;

    /**
     * Overlay that setShieldVisible brings to the front and shows during the expand and disconnect
     * sequences.
     */
    @BindView(R.id.hide_all_ui_event_view)
    protected View mHideAllUiView;
    @BindView(R.id.top_main)
    protected View mTopArea;
    @BindView(R.id.start_profile_main)
    protected View mSelectProfileMain;
    @BindView(R.id.start_profile)
    protected TextView start_profile;
    @BindView(R.id.start_profile_cc)
    ImageView mProfileIcon;
    @BindView(R.id.start_profile_cc_icon)
    TextView mProfileIconFont;
    @BindView(R.id.middle_main)
    protected ViewGroup mMiddleArea;
    @BindView(R.id.bottom_info)
    protected View mBottomArea;
    @BindView(R.id.real_bottom_padding)
    protected View mBottomPadding;
    @BindView(R.id.loading_main)
    protected View mLoadingMain;
    @BindView(R.id.hint_main)
    protected View mHintMain;
    @BindView(R.id.hint_main_close)
    protected View mHintMainClose;
    @BindView(R.id.icon_point1)
    protected View mIconPointSymTop;
    @BindView(R.id.connect_profle)
    protected TextView connect_profile;
    @BindView(R.id.connect_profile_sub)
    protected TextView connect_profile_sub;
    @BindView(R.id.profile_cost)
    protected TextView mProfileCost;
    @BindView(R.id.connecting_info_layout)
    ConnectingInfoLayout mConnectingInfoLayout;
    @BindView(R.id.connecting_info_container_layout)
    View mConnectingInfoContainerLayout;
    @BindView(R.id.idle_state_bottom_info_text)
    TextView mConnectingInfoIdleText;
    @BindView(R.id.guide_view_layout)
    MainConnectionBottomGuideView mGuideViewLayout;

    /**
     * Circle root that setMainMiddleCircleScale scales and setCircleTranslation moves aside in the
     * state-7 layout.
     */
    @BindView(R.id.connect_btn_main_root)
    protected View mMainMiddleOuterCircle;
    /**
     * Ring that spins while a connection is under way; startOuterCircleAnimation stops its
     * loading.
     */
    @BindView(R.id.connect_btn_main)
    protected VPNLoadingView mConnectOutterMain;
    @BindView(R.id.loading_circle)
    protected VPNLoadingView mLoadingCircle;
    /**
     * Red ring whose alpha the retry animator switches on and off for state 18.
     */
    @BindView(R.id.connect_btn_main_retry_circle)
    protected VPNLoadingView mConnectOutterMainRetry;
    @BindView(R.id.connect_btn_main_bg)
    protected View mConnectOutterMainBg;
    /**
     * Main tap target; its id routes to the connect, cancel or disconnect branch of onClick, and
     * it is disabled while no network is available.
     */
    @BindView(R.id.connect_profile_inner)
    protected View mConnectInnerMain;

    @BindView(R.id.connect_heartbeat)
    protected WaveCircleView mHeartBeatView1;
    @BindView(R.id.connect_bubble_main)
    protected BubbleSpreadView mBubbleSpread;

    @BindView(R.id.connect_second_info)
    protected TextView mConnectSecondInfo;

    /**
     * Made visible only once expandPanel finishes; onClick ignores it outside state 7.
     */
    @BindView(R.id.btn_tap_to_disconnect)
    Button mBtnTapToDisconnect;

    @BindView(R.id.image_disconnect_in_main_circle)
    View mImgDisconnectInMainCircle;

    @BindView(R.id.image_shield_outside)
    TextView mImageShieldOut;

    @BindView(R.id.image_shield_check)
    TextView mImageShieldCheck;

    @BindView(R.id.tv_disconnected)
    TextView mTextDisconnected;

    @BindView(R.id.tv_connected)
    TextView mTextConnected;

    @BindView(R.id.tv_tap_to_disconnect)
    TextView mTextTapToDisconnect;

    @BindView(R.id.tv_virtual_ip)
    TextView mTextVirtualIP;

    @BindView(R.id.view_virtual_ip_divider)
    View mViewVirtualIPDivider;


    /**
     * One handler for all bound clicks, routed by comparing view ids. The inner circle acts by
     * state: from 7 it disconnects, from a non-idle state other than 20 and 53 it cancels, and
     * from idle, 20 or 53 it connects with mode 1 and entry point 1. Nothing happens while
     * clickLocked is set.
     */
    @OnClick({R.id.btn_tap_to_disconnect, R.id.connect_profile_inner,
            R.id.start_profile, R.id.start_profile_main, R.id.hint_main_close,
            R.id.bottom_info, R.id.g_carrier_msg})
    public void onClick(View v) {
        if (clickLocked) {

            return;
        }
        if (mBtnTapToDisconnect != null && mBtnTapToDisconnect.getId() == v.getId()) { // disconnect button click

            // The dedicated disconnect button works only from state 7; the disconnect animation is
            // started before the service intent is sent.
            if (currentProfile == null || connectionStatus != 7) {

                return;
            }
            userConnecting = false;
            startDisconnectAnimation();
            // Type 1 is the disconnect type used for user disconnect, cancel and back; the
            // deferred disconnect from a DisconnectEvent uses 8.
            startConnectionService(1);
            sendUsageReport((byte) 4);
        } else if (mConnectInnerMain != null && mConnectInnerMain.getId() == v.getId()) { // main connect button click
            // A tap on the circle also hides the hint for now; only the close button stores the
            // dismissal under vpn_connect_guide.
            if (mHintMain.getVisibility() == View.VISIBLE) {
                EventReporter2.report((byte) 53);
                setHintVisible(false);
            }

            if (currentProfile == null) {

                return;
            }

            if (connectionStatus == 7) { // disconnect
                userConnecting = false;
                startConnectionService(1);
                sendUsageReport((byte) 4);
                LoadingDialogManager.getInstance().setLoadingVisible(false);
            } else if (!ConnectionStates.isIdleState(connectionStatus) &&
                    connectionStatus != 20 &&
                    connectionStatus != 53) { // cancel connecting

                // Any state that is neither idle, 7, 20 nor 53 is a connection attempt under way;
                // the tap cancels it with the same disconnect intent and clears retryDialogShown,
                // so the next attempt counts its state-18 retries from 1 again.
                userConnecting = false;
                retryDialogShown = false;
                startConnectionService(1);
                sendUsageReport((byte) 3);
                LoadingDialogManager.getInstance().setLoadingVisible(false);
                // After a cancel the pager is sent back to the home page.
                if (pagerHostControl != null) {
                    pagerHostControl.showHomePage();
                }
            } else {// start connect
                // Once a first connection has succeeded, a held interstitial that is missing, not
                // ready or stale is destroyed and a new type-9 load is started from the holder's
                // activity, all under the holder lock, so an ad is on hand for later.
                if (!PrefManager.getInstance().getBoolean("FIRST_CONNECTED", true)) {
                    if (interstitialManager != null && activity != null && !activity.isFinishing()) {
                        InterstitialAdHolder holder = interstitialManager;
                        synchronized (holder.lock) {
                            if (holder.ad == null || !holder.ad.isReady() || !holder.ad.isFresh()) {
                                InterstitialAdHolder.destroyAd(holder.ad);
                                holder.ad = null;
                                Activity hostActivity = holder.activityRef.get();
                                if (hostActivity != null && !hostActivity.isFinishing()) {
                                    AdLoader.reportAdStatus((byte) 12);
                                    AdLoader.loadAd(hostActivity, 9, new com.cmcm.freevpn.advertise.InterstitialAdHolderListener(holder));
                                }
                            }
                        }
                    }
                }

                // Marks the connect as started by the user; updateConnectButton sets
                // connectPending when it sees this flag together with an idle state on a start
                // render.
                userConnecting = true;
                requestConnect(1, 1, currentProfile.getAvailability(), currentProfile.getBlockedQuota());
                // connectPending still holds the value left by the last updateConnectButton, since
                // requestConnect does not re-render; it picks between the two report codes.
                sendUsageReport(connectPending ? (byte) 5 : (byte) 2);
                FeatureTracker.begin();
                FeatureTracker.finish();
            }

        } else if ((start_profile != null && start_profile.getId() == v.getId()) ||
                (mSelectProfileMain != null && mSelectProfileMain.getId() == v.getId())) {
            //select profile
            boolean isNetReady = NetworkUtil.isNetworkAvailable(getContext()) && RegionManager.getInstance().hasRegions();
            // The region list opens only with a network and a loaded region list; otherwise the
            // tap does nothing.
            if (!isNetReady) {

                return;
            }
            Intent intent = new Intent(activity, ProfileRegionListActivity.class);
            // The chosen region comes back through onPageActivityResult under
            // ACTIVITY_REQ_CODE_PROFILE.
            ActivityLauncher.startForResult(activity, intent, ACTIVITY_REQ_CODE_PROFILE);
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
            sendUsageReport((byte) 6);
        } else if (mBottomArea != null && mBottomArea.getId() == v.getId()) {
            mBottomArea.setClickable(true);
            sendUsageReport((byte) 14);
            if (PrefManager.getInstance().getUserInfo() == null) {

                return;
            }

        } else if (mHintMainClose != null && mHintMainClose.getId() == v.getId()) {

            // Storing false under vpn_connect_guide keeps onShown from showing the hint again.
            if (mHintMain.getVisibility() == View.VISIBLE) {
                PrefManager.getInstance().putBoolean("vpn_connect_guide", false);
                setHintVisible(false);
            }
        }
    }

    /**
     * Asks the system for VPN consent before connecting. VpnService.prepare returns null when
     * consent is already granted, and the connection then starts at once; otherwise the consent
     * activity is started and the arguments wait in pendingConnectRequest. Returns false when
     * prepare throws or the consent activity cannot start, hiding the loading dialog in both
     * cases; true otherwise.
     */
    private boolean startVpnConnection(int connectMode, int entryPoint, int availability, int blockedQuota) {
        // The loading dialog is shown before prepare, so each failure path below must hide it
        // again.
        LoadingDialogManager.getInstance().setLoadingVisible(true);
        pendingConnectRequest = null;
        Intent intent = null;
        try {
            intent = VpnService.prepare(activity);
        } catch (Exception e) {
            VpnServiceManager.getInstance().setServerRegion(100, "prepare vpnservice intent exception");
            LoadingDialogManager.getInstance().setLoadingVisible(false);
            return false;
        }
        if (intent != null) {
            VpnServiceManager.getInstance().setServerRegion(15, "");
            try {
                pendingConnectRequest = new ConnectRequest();
                pendingConnectRequest.connectMode = connectMode;
                pendingConnectRequest.entryPoint = entryPoint;
                pendingConnectRequest.blockedQuota = blockedQuota;
                pendingConnectRequest.availability = availability;
                activity.startActivityForResult(intent, ACTIVITY_REQ_CODE_VPN_PERM_DIALOG);
                sendUsageReport((byte) 15);
                // A guide window is laid over the system dialog; onPageActivityResult dismisses it
                // when the consent result arrives.
                permissionDialog = new VpnPermGuideWindow(FreeVPNApplication.getInstance());
                permissionDialog.show();
            } catch (Exception e) {
                VpnServiceManager.getInstance().setServerRegion(100, "no vpn support image");
                VpnServiceManager.getInstance().setServerRegion(57, "");
                VpnServiceManager.getInstance().setServerRegion(23, "");
                // A failed launch must not leave a parked request that a later RESULT_OK could
                // replay.
                pendingConnectRequest = null;
                LoadingDialogManager.getInstance().setLoadingVisible(false);
                return false;
            }
        } else {
            connectWithProfile(connectMode, entryPoint, availability, blockedQuota);
        }
        return true;
    }

    /**
     * Sends a disconnect intent of the given type to ConnectionService through the activity; types
     * used here are 1 for user disconnect, cancel and back, and 8 for the deferred disconnect.
     */
    private void startConnectionService(int type) {
        Intent intent = ConnectionService.createDisconnectIntent(
                getContext(), type);
        activity.startService(intent);
    }

    /**
     * Last step before the service: preloads ad slot 4, compares the plan's quota with the
     * region's blockedQuota and either shows the earn dialog or sends the connect intent. The
     * balance is clamped at 0, so with blockedQuota 5 and a total of -3 the dialog asks for 5 - 0
     * = 5 points.
     */
    private void connectWithProfile(int connectMode, int entryPoint, int availability, int blockedQuota) {
        AdPreloader.preloadAdSilently(getActivity(), 4);
        long sqBalance = Math.max(planManager.getTotalQuota(), 0);
        if (sqBalance < blockedQuota) {
            EarnScoreDialog earnDialog = new EarnScoreDialog(getContext(), currentProfile.name, (int) ((long) blockedQuota - sqBalance), (byte) 10);
            earnDialog.showWithType(Gravity.BOTTOM);
            LoadingDialogManager.getInstance().setLoadingVisible(false);
            return;
        }
        retryDialogShown = false;
        // clickLocked and the disabled pager hold until the next updateConnectButton and
        // updatePagerState; the quota check above returns before either is set.
        clickLocked = true;
        setPagerEnable(false);
        Intent connectIntent = ConnectionService.createConnectIntent(
                FreeVPNApplication.getInstance(),
                currentProfile.id,
                planManager.getQuotaStatus(),
                connectMode,
                entryPoint,
                availability,
                blockedQuota);
        activity.startService(connectIntent);
    }

    /**
     * Public entry for every connect path: tap, reconnect, ConnectEvent and region change.
     * statusHistory is cleared first so it covers only this attempt, and a missing region or one
     * with an empty id ends the request. The result of startVpnConnection is not used.
     */
    public final void requestConnect(int connectMode, int entryPoint, int availability, int blockedQuota) {
        statusHistory.clear();
        if (currentProfile == null || TextUtils.isEmpty(currentProfile.id)) {

            return;
        }
        startVpnConnection(connectMode, entryPoint, availability, blockedQuota);
    }

    /**
     * Plain holder for the four connect arguments while the consent dialog is open.
     */
    private final static class ConnectRequest {
        public int connectMode;
        public int entryPoint;
        public int blockedQuota;
        public int availability;
    }

    /**
     * bringToFront lifts the button above its siblings when shown; hiding uses INVISIBLE, so its
     * space stays reserved.
     */
    private void setDisconnectButtonVisible(boolean shouldShow) {
        if (shouldShow) {
            mBtnTapToDisconnect.setVisibility(VISIBLE);
            mBtnTapToDisconnect.bringToFront();
        } else {
            mBtnTapToDisconnect.setVisibility(INVISIBLE);
        }
    }

    /**
     * The overlay is raised above its siblings before it is shown; hiding uses GONE.
     */
    private void setShieldVisible(boolean shouldShow) {
        if (shouldShow) {
            mHideAllUiView.bringToFront();
        }
        mHideAllUiView.setVisibility(shouldShow ? VISIBLE : GONE);
    }

    /**
     * Only the circle root takes the vertical translation; the heartbeat and bubble views follow
     * the horizontal one. Every caller here passes 0 for ty.
     */
    private void setCircleTranslation(float tx, float ty) {
        mMainMiddleOuterCircle.setTranslationX(tx);
        mMainMiddleOuterCircle.setTranslationY(ty);
        mHeartBeatView1.setTranslationX(tx);
        mBubbleSpread.setTranslationX(tx);
    }

    /**
     * Cancelling fires the retry listener's onAnimationCancel, which resets the red ring to alpha
     * 0 and shows it, before the reference is dropped.
     */
    private void cancelRetryAnimator() {
        if (retryAnimator != null) {
            retryAnimator.cancel();
            retryAnimator = null;
        }
    }

    /**
     * Sizes the circle, the inner tap target, the shield glyphs and the status text from four
     * BubbleSpreadView presets, each doubled to get the dp size set on the view. The bubble and
     * heartbeat start radius is set to half the outer size and the heartbeat is cleared and
     * resumed so it uses the new radius.
     */
    private void applyCircleSizes() {
        float outerSize = 0;
        float innerSize = 0;
        // The preset is chosen from the screen class and expandMode only; the connection state
        // plays no part.
        if (ScreenSizeUtil.isSmallScreen()) {
            if (expandMode) {
                outerSize = BubbleSpreadView.connectedExpandedWidth * 2;
                innerSize = BubbleSpreadView.connectedExpandedHeight * 2;
                connect_profile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                connect_profile_sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                mTextConnected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mTextTapToDisconnect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mTextDisconnected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                outerSize = BubbleSpreadView.connectedWidth * 2;
                innerSize = BubbleSpreadView.connectedHeight * 2;
                connect_profile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                connect_profile_sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
        } else {
            if (expandMode) {
                outerSize = BubbleSpreadView.idleExpandedWidth * 2;
                innerSize = BubbleSpreadView.idleExpandedHeight * 2;
                connect_profile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                connect_profile_sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                mTextConnected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                mTextTapToDisconnect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                mTextDisconnected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                outerSize = BubbleSpreadView.idleWidth * 2;
                innerSize = BubbleSpreadView.idleHeight * 2;
                connect_profile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
                connect_profile_sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
        }
        // Views keep their current size unless both computed sizes are positive.
        if (innerSize > 0 && outerSize > 0) {
            if (mMainMiddleOuterCircle != null) {
                DensityUtils.setSizeDp(mMainMiddleOuterCircle, outerSize, outerSize);
            }
            View inner = findViewById(R.id.connect_profile_inner);
            if (inner != null) {
                DensityUtils.setSizeDp(inner, innerSize, innerSize);
            }

            if (expandMode) {
                // In expand mode the shield glyphs scale by the chosen outer size over the
                // large-screen non-expanded size. Example: an outer size half of 2 × idleWidth
                // gives k = 0.5, so the outer glyph becomes 57.5 and the check 22.5.
                float k = outerSize / (2 * BubbleSpreadView.idleWidth);
                if (ScreenSizeUtil.isSmallScreen()) {
                    mImageShieldOut.setTextSize(k * 115);
                } else {
                    mImageShieldOut.setTextSize(k * 115);
                }
                mImageShieldCheck.setTextSize(k * 45);
            } else if (ScreenSizeUtil.isSmallScreen()) {
                mImageShieldOut.setTextSize(71);
                mImageShieldCheck.setTextSize(27);
            } else {
                mImageShieldOut.setTextSize(115);
                mImageShieldCheck.setTextSize(45);
            }
            mBubbleSpread.setStartBubbleRadius(DensityUtils.dpToPx(getContext(), outerSize / 2));
            mHeartBeatView1.setStartBubbleRadius(DensityUtils.dpToPx(getContext(), outerSize / 2));
            AnimationHelper.clearHeartBeat(mHeartBeatView1);
            animationHelper.resumeHeartBeat(mHeartBeatView1);
        }
        if (mConnectInnerMain != null) {
            GradientDrawable gd;
            // A background that is not a GradientDrawable makes this cast throw; the
            // connect_inner_bg resource is then cast instead.
            try {
                gd = (GradientDrawable) mConnectInnerMain.getBackground();
            } catch (Exception e) {
                gd = (GradientDrawable) getResources().getDrawable(R.drawable.connect_inner_bg);
            }
            if (gd != null) {
                if (ScreenSizeUtil.isSmallScreen()) {
                    // Radius is half the inner diameter in pixels: innerSize 120 dp at density 2
                    // gives a 60 dp radius, 120 px.
                    gd.setGradientRadius(DensityUtils.dpToPx(getContext(), innerSize / 2));
                } else {
                    gd.setGradientRadius(DensityUtils.dpToPx(getContext(), innerSize / 2));
                }
            }
        }
    }

    final void setMainMiddleCircleScale(float scale) {
        mMainMiddleOuterCircle.setScaleX(scale);
        mMainMiddleOuterCircle.setScaleY(scale);
    }

    /**
     * Horizontal distance the circle slides left in expand mode: half the screen width minus the
     * expanded radius and a 30 dp margin. Example: width 1080 px, radius 60 dp and density 3 give
     * 540 - 180 - 90 = 270 px, leaving the circle centre at 270 px, so its left edge sits 30 dp
     * from the screen edge.
     */
    final float getMainMiddleCircleXMoveOffset() {
        Context context = FreeVPNApplication.getInstance().getApplicationContext();
        float width = ActivityUtils.getScreenWidth(context);
        return width / 2 - DensityUtils.dpToPx(context, BubbleSpreadView.getExpandModeCircleRadius()) - DensityUtils.dpToPx(context, 30);
    }

    /**
     * Fades in both shield glyphs through AnimationRunner with the timing values 200 and 600.
     * Returns without calling the callback outside expand mode or while another shield animation
     * runs. The immediate path shows both views at once and reports completion through onCancel.
     */
    private void animateShieldIcons(boolean animate, final AnimationCallback callback) {
        if (!expandMode || shieldAnimating.get()) {

            return;
        }
        if (animate) {
            // shieldAnimating is shared with animateShieldVisibility, so shield animations never
            // overlap; every end and cancel path clears it.
            shieldAnimating.set(true);
            List<View> viewList = new ArrayList<>();
            viewList.add(mImageShieldOut);
            viewList.add(mImageShieldCheck);
            AnimationRunner.animate(getContext(), viewList, 200, 600, new AnimationCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onEnd() {
                    shieldAnimating.set(false);
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onCancel() {
                    shieldAnimating.set(false);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            DensityUtils.showViewImmediately(mImageShieldOut);
            DensityUtils.showViewImmediately(mImageShieldCheck);
            callback.onCancel();
        }
    }

    /**
     * Shield counterpart used by the disconnect sequence: the animated path runs AnimationRunner's
     * default animation on the check and then the outer glyph, and the immediate path sets both
     * INVISIBLE. Returns without calling the callback while another shield animation runs.
     */
    private void animateShieldVisibility(boolean animate, final AnimationCallback callback) {
        if (shieldAnimating.get()) {

            return;
        }
        if (animate) {
            shieldAnimating.set(true);
            List<View> viewList = new ArrayList<>();
            viewList.add(mImageShieldCheck);
            viewList.add(mImageShieldOut);
            AnimationRunner.animate(getContext(), viewList, new AnimationCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onEnd() {
                    shieldAnimating.set(false);
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onCancel() {
                    shieldAnimating.set(false);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            mImageShieldOut.setVisibility(INVISIBLE);
            mImageShieldCheck.setVisibility(INVISIBLE);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Reveals the state-7 status texts and the virtual IP, formatted into vpn_connect_virtual_ip
     * from the value in preferences. After the animation ends or is cancelled, bubble and
     * heartbeat start 100 ms later; on the immediate path they start only once onAttach has set
     * resumedOnce. Returns outside expand mode or while textAnimating is set.
     */
    final void animateVirtualIpText(boolean animate) {
        if (!expandMode || textAnimating.get()) {

            return;
        }
        if (animate) {
            textAnimating.set(true);
            List<View> viewList = new ArrayList<>();
            viewList.add(mTextConnected);
            viewList.add(mTextTapToDisconnect);
            viewList.add(mViewVirtualIPDivider);
            viewList.add(mTextVirtualIP);
            AnimationRunner.animate(getContext(), viewList, 100, 100, new AnimationCallback() {
                @Override
                public void onStart() {
                    // The IP text is filled in when the animation starts, so the text shown is
                    // read at that moment rather than when the call was made.
                    String format = activity.getString(R.string.vpn_connect_virtual_ip);
                    String vip = PrefManager.getInstance().getVirtualIp();
                    String vipString = String.format(format, vip);
                    mTextVirtualIP.setText(vipString);
                }

                @Override
                public void onEnd() {
                    textAnimating.set(false);
                    handler.postDelayed((new Runnable() {
                        @Override
                        public void run() {
                            animationHelper.showBubble(mBubbleSpread);
                            animationHelper.startHeartBeat(mHeartBeatView1);
                        }
                    }), 100);
                }

                @Override
                public void onCancel() {
                    textAnimating.set(false);
                    handler.postDelayed((new Runnable() {
                        @Override
                        public void run() {
                            animationHelper.showBubble(mBubbleSpread);
                            animationHelper.startHeartBeat(mHeartBeatView1);
                        }
                    }), 100);
                }
            });
        } else {
            DensityUtils.showViewImmediately(mTextConnected);
            DensityUtils.showViewImmediately(mTextTapToDisconnect);
            DensityUtils.showViewImmediately(mViewVirtualIPDivider);
            String format = activity.getString(R.string.vpn_connect_virtual_ip);
            String vip = PrefManager.getInstance().getVirtualIp();
            String vipString = String.format(format, vip);
            mTextVirtualIP.setText(vipString);
            DensityUtils.showViewImmediately(mTextVirtualIP);
            if (resumedOnce) {
                animationHelper.showBubble(mBubbleSpread);
            }
            if (resumedOnce) {
                animationHelper.startHeartBeat(mHeartBeatView1);
            }
        }
    }

    /**
     * Status-text counterpart used by the disconnect sequence; the immediate path sets all four
     * views INVISIBLE. Shares textAnimating with animateVirtualIpText, so the two never run
     * together.
     */
    private void animateStatusText(boolean animate, final AnimationCallback callback) {
        if (textAnimating.get()) {

            return;
        }
        if (animate) {
            textAnimating.set(true);
            List<View> viewList = new ArrayList<>();
            viewList.add(mTextConnected);
            viewList.add(mTextTapToDisconnect);
            viewList.add(mViewVirtualIPDivider);
            viewList.add(mTextVirtualIP);
            AnimationRunner.animate(getContext(), viewList, new AnimationCallback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onEnd() {
                    textAnimating.set(false);
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onCancel() {
                    textAnimating.set(false);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            mTextConnected.setVisibility(INVISIBLE);
            mTextTapToDisconnect.setVisibility(INVISIBLE);
            mViewVirtualIPDivider.setVisibility(INVISIBLE);
            mTextVirtualIP.setVisibility(INVISIBLE);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Sets the list header to screenHeight - collapsedOffset, the collapsed list height in pixels
     * once both are measured (480 px at density 3); before any measure both are 0 and
     * setDetailListHeader uses 1.5 screen heights instead.
     */
    final void setExpandModeHeader(boolean isEnter) {
        setDetailListHeader(this.screenHeight - this.collapsedOffset);
    }

    /**
     * Clears the animations on the shield glyphs and status texts, hides them and clears both busy
     * flags so later animations can start; skipped in expand mode and while the disconnect
     * sequence runs, so those views keep their state.
     */
    private void resetAnimatedViews() {
        if (expandMode || disconnecting.get()) {

            return;
        }
        mImageShieldCheck.clearAnimation();
        mImageShieldOut.clearAnimation();
        mImageShieldCheck.setVisibility(INVISIBLE);
        mImageShieldOut.setVisibility(INVISIBLE);
        shieldAnimating.set(false);
        mTextConnected.clearAnimation();
        mTextTapToDisconnect.clearAnimation();
        mTextDisconnected.clearAnimation();
        mViewVirtualIPDivider.clearAnimation();
        mTextVirtualIP.clearAnimation();
        mTextConnected.setVisibility(INVISIBLE);
        mTextTapToDisconnect.setVisibility(INVISIBLE);
        mTextDisconnected.setVisibility(INVISIBLE);
        mViewVirtualIPDivider.setVisibility(INVISIBLE);
        mTextVirtualIP.setVisibility(INVISIBLE);

        textAnimating.set(false);
    }

    /**
     * Leaves expand mode: hides the card panel, resets the area translations, rebuilds the layout
     * for the current service state and reports how long the panel stayed expanded. Does nothing
     * when pushTopView is missing or the panel is not expanded.
     */
    private void collapsePanel() {
        if (pushTopView == null || !expandMode) {

            return;
        }
        if (pushTopView.getVisibility() == VISIBLE) {
            pushTopView.setVisibility(GONE);
        }

        reportedBack = false;
        mBottomPadding.setVisibility(GONE);
        mBottomArea.setTranslationY(0);
        mMiddleArea.setTranslationY(0);
        // expandMode must be false before refreshLayoutForState runs, since applyCircleSizes
        // inside it picks sizes from this flag.
        expandMode = false;

        pushTopView.getRecycleView().scrollToPosition(0);

        refreshLayoutForState();
        setDisconnectButtonVisible(false);
        mTextDisconnected.setVisibility(INVISIBLE);
        mImgDisconnectInMainCircle.setVisibility(INVISIBLE);

        // Expanded time in ms, cast to int; expandStartMillis comes from expandPanel. Example:
        // collapsing 90 s after expanding reports 90000.
        int spanTime = (int) (System.currentTimeMillis() - expandStartMillis);
        new SessionReporter(spanTime).reportNow();
        expandStartMillis = 0;

        PrefManager.getInstance().putBoolean("is_timewall_has_showed", true);
    }

    /**
     * Stops the loading ring, makes the outer background opaque and swaps its drawable for the
     * current state. With animate, a 1200 ms AccelerateInterpolator animator runs 0 to 2 and swaps
     * once the value passes 1: value = 2t², so at about 71% of the run, near 850 ms, and again on
     * end or cancel. Without animate the swap is immediate. Nothing happens, not even the
     * callback, when the ring view is null.
     */
    private void startOuterCircleAnimation(boolean animate) {
        final AnimationCallback callback = new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                updateOuterBackground();
            }

            @Override
            public void onCancel() {
                updateOuterBackground();
            }
        };
        final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (value > 1f) {
                    updateOuterBackground();
                }
            }
        };
        AnimationHelper helper = animationHelper;
        View outerBg = mConnectOutterMainBg;
        VPNLoadingView outerCircle = mConnectOutterMain;
        if (outerCircle != null) {
            outerBg.setAlpha(1.0F);
            outerCircle.stopLoading();
            if (animate) {
                AnimationHelper.cancelAnimator(helper.outerAnimator);
                helper.outerAnimator = ValueAnimator.ofFloat(0.0F, 2.0F);
                helper.outerAnimator.setDuration(1200L);
                helper.outerAnimator.setInterpolator(new AccelerateInterpolator());
                helper.outerAnimator.addListener(new AnimationHelper.OuterCircleListener(helper, outerBg, callback));
                helper.outerAnimator.addUpdateListener(new AnimationHelper.OuterCircleUpdateListener(helper, outerBg, updateListener));
                helper.outerAnimator.start();
            } else {
                callback.onCancel();
            }
        }
    }

    /**
     * State 7 gets the green ring, every other state the gray one; it reads connectionStatus at
     * the time of the call.
     */
    private void updateOuterBackground() {
        if (connectionStatus == 7) {
            mConnectOutterMainBg.setBackgroundResource(R.drawable.connecting_outter_green);
        } else {
            mConnectOutterMainBg.setBackgroundResource(R.drawable.connect_outter_gray_bg);
        }
    }

    /**
     * Rebinds the cards on the UI thread unless paused is set; onPageLeft sets paused and onPause
     * clears it.
     */
    private void refreshCardsIfActive() {
        if (paused) {

            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        bindCardState();
                    }
                }
        );
    }

    /**
     * Card state is enabled only when a queued disconnect event carries fromResume. Every
     * non-null card in the manager is then bound with that same state.
     */
    private void bindCardState() {
        cardState.enabled = hasPendingFirstConnect();
        cardManager.updateCards(cardState);
        CardManager manager = cardManager;
        CardState state = cardState;
        ArrayList<Card> cards = manager.cards;
        if (cards != null) {
            for (int index = 0; index < cards.size(); index++) {
                Card card = cards.get(index);
                if (card != null) {
                    card.bindData(state);
                }
            }
        }
    }

    /**
     * Paging is locked while a connection attempt is under way and released in state 7 or idle,
     * see updatePagerState.
     */
    private void setPagerEnable(boolean enable) {
        if (pagerHostControl != null) {
            pagerHostControl.setPagingEnabled(enable, getIndex());
        }
    }

    /**
     * Reloads the current region from RegionManager, overwriting currentProfile, and redraws the
     * picker: name, cost, and flag. A region without a flag URL or with phone code 9999 shows the
     * icon-font glyph instead of an image. With no current region the picker is hidden.
     */
    private void refreshProfileDisplay() {
        currentProfile = RegionManager.getInstance().getCurrentRegion();
        if (currentProfile != null) {

            if (start_profile != null) {
                start_profile.setText(currentProfile.name);
                // Example: blockedQuota 30 shows "30" with the point icon; blockedQuota 0 shows
                // vpn_location_free and hides the icon.
                String displayText = String.valueOf(currentProfile.getBlockedQuota());
                mIconPointSymTop.setVisibility(View.VISIBLE);
                if (currentProfile.getBlockedQuota() == 0) {
                    displayText = getResources().getString(R.string.vpn_location_free);
                    mIconPointSymTop.setVisibility(View.GONE);
                }
                if (mProfileCost != null) {
                    mProfileCost.setText(displayText);
                }
            }
            String url = FlagUrlUtil.getFlagUrl(currentProfile.phoneCountryCode, currentProfile.isoCode);
            // The default icon is set first, so it stays whenever the image load below is skipped
            // or fails.
            mProfileIcon.setImageResource(R.drawable.a016_country_default_icon);
            if ((TextUtils.isEmpty(url)) || (currentProfile.phoneCountryCode.equals("9999"))) {
                mProfileIcon.setVisibility(View.INVISIBLE);
                mProfileIconFont.setVisibility(View.VISIBLE);
                mProfileIconFont.setText(R.string.iconfont_icon_select_location);
            } else {
                mProfileIcon.setVisibility(View.VISIBLE);
                mProfileIconFont.setVisibility(View.INVISIBLE);
                // Glide loads are skipped on tablets and for a finishing activity; load errors are
                // swallowed.
                if (activity != null && !activity.isFinishing() && !ActivityUtils.isTablet(activity)) {
                    try {
                        com.bumptech.glide.request.RequestOptions rfo = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.a016_country_default_icon);
                        Glide.with(activity).load(url).apply(rfo).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(mProfileIcon);
                    } catch (Exception e) {
                    }
                }
            }
            mSelectProfileMain.setVisibility(View.VISIBLE);
        } else {
            mSelectProfileMain.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three request codes. The profile and consent codes return true; the system
     * dialog code and any other code return false.
     */
    @Override
    public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQ_CODE_PROFILE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                userConnecting = false;
                String profileId = data.getStringExtra("profile_id");
                // serverChanged is also true when either id is missing, so such a pick during a
                // busy state reconnects as well.
                boolean serverChanged = currentProfile == null ||
                        TextUtils.isEmpty(currentProfile.id) ||
                        TextUtils.isEmpty(profileId) ||
                        !currentProfile.id
                                .equals(profileId);
                // An id not found in RegionManager leaves currentProfile null, and nothing more
                // happens.
                currentProfile = RegionManager.getInstance().getRegionById(profileId);
                if (currentProfile != null) {
                    RegionManager.getInstance().setCurrentRegion(currentProfile);
                    VpnStatusNotifier.getInstance();
                    VpnStatusNotifier.requestStatus();
                    refreshProfileDisplay();
                    // A region change while not idle, including state 7 but not 52, restarts the
                    // connection with mode 4 and entry point 3.
                    if (serverChanged && !ConnectionStates.isIdleState(connectionStatus)
                            && connectionStatus != 52) {
                        requestConnect(4, 3,
                                currentProfile.getAvailability(), currentProfile.getBlockedQuota());
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_VPN_PERM_DIALOG) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            // RESULT_OK continues the parked connect; without a parked request only the loading
            // dialog is hidden.
            if (resultCode == Activity.RESULT_OK) {
                if (pendingConnectRequest != null) {
                    connectWithProfile(pendingConnectRequest.connectMode, pendingConnectRequest.entryPoint,
                            pendingConnectRequest.availability, pendingConnectRequest.blockedQuota);
                    VpnServiceManager.getInstance().setServerRegion(24, "");
                    sendUsageReport((byte) 16);
                } else {
                    LoadingDialogManager.getInstance().setLoadingVisible(false);
                }
            } else {
                AutoConnectHelper.getInstance().reportStep(23);
                VpnServiceManager.getInstance().setServerRegion(100, "permission dialog cancel");
                VpnServiceManager.getInstance().setServerRegion(17, "");
                LoadingDialogManager.getInstance().setLoadingVisible(false);
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_SYSTEM_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK from the system dialog only registers a ResultCallback for this page
                // with the loading dialog manager.
                LoadingDialogManager.getInstance().registerCallback(new ResultCallback(this));
            }
            return false;
        } else {
            return false;
        }
        return true;
    }


    /**
     * States seen since the last connect request; requestConnect clears it, and states 24 and 51
     * clear it instead of being stored.
     */
    ArrayList<Integer> statusHistory = new ArrayList<Integer>();

    /**
     * Lays the page out for the service's own state, read fresh from VpnServiceManager rather than
     * from connectionStatus. State 7 builds the expanded layout: padding sized to detailListOffset
     * + heightDiff, list enabled, circle at full scale and moved left, virtual IP shown at once.
     * Any other state centres the circle, hides the shield and status texts, stops the bubble,
     * calls onCreate on the cards and reattaches the list.
     */
    final void refreshLayoutForState() {
        ArrayList<Card> listCards = null;
        int _i = 0;
        VpnStatusNotifier.getInstance();
        if ((VpnServiceManager.getInstance().getConnectionState() == 7)) {
            DensityUtils.setSize(mBottomPadding, ActivityUtils.getScreenWidth(getContext()), detailListOffset + heightDiff);
            mBottomPadding.setVisibility(VISIBLE);
            mTopArea.setTranslationY(0);
            mBottomArea.setTranslationY(0);
            mMiddleArea.setTranslationY(0);
            setExpandModeHeader(true);
            pushTopView.getRecycleView().scrollToPosition(0);
            CardListPresenter presenter = detailListController;
            if (presenter.recyclerView != null) {
                presenter.recyclerView.setEnabled(true);
                presenter.recyclerView.setClickable(true);
            }

            setMainMiddleCircleScale(1);
            setCircleTranslation(-getMainMiddleCircleXMoveOffset(), 0);
            animateVirtualIpText(false);
            applyCircleSizes();
            setShieldVisible(false);
            CardManager manager = cardManager;
            if (manager.cardList != null) {
                listCards = manager.cardList.getCards();
            }
            if (listCards != null) {
                for (; _i < listCards.size(); _i++) {
                    listCards.get(_i);
                }
            }
            // A cost toast held back while the expand animation ran gets another chance 2 s from
            // now.
            scheduleCostToast();
            // resumeCount counts state-7 layouts; only the first drains the queue, and then just
            // one type-3 event.
            resumeCount++;
            if (resumeCount == 1) {
                dispatchPendingEvent();
            }
            if (pagerHostControl != null) {
                pagerHostControl.showHomePage();
            }
        } else {
            // Restores the 75 dp info container that expandPanel hid.
            mConnectingInfoContainerLayout.getLayoutParams().height = getConnectingInfoContainerHeight();
            mConnectingInfoContainerLayout.setVisibility(VISIBLE);
            mTopArea.setTranslationY(0);
            mBottomArea.setTranslationY(0);
            mMiddleArea.setTranslationY(0);
            pushTopView.getRecycleView().setTranslationY(0);
            setExpandModeHeader(false);
            pushTopView.getRecycleView().scrollToPosition(0);
            detailListController.disableRecyclerView();
            setMainMiddleCircleScale(1f);
            setCircleTranslation(0, 0);
            animateShieldVisibility(false, null);
            animateStatusText(false, null);
            applyCircleSizes();
            AnimationHelper.stopBubble(mBubbleSpread);
            setShieldVisible(false);
            CardManager manager = cardManager;
            if (manager.cardList != null) {
                listCards = manager.cardList.getCards();
            }
            if (listCards != null) {
                for (_i = 0; _i < listCards.size(); _i++) {
                    Card card = listCards.get(_i);
                    if (card != null) {
                        card.onCreate();
                    }
                }
                // Cards were recreated above, so the list is told its content changed.
                if (manager.cardList != null) {
                    manager.cardList.notifyCardsChanged();
                }
            }
            // Reattaching also resets the header and disables the recycler view again.
            attachDetailList();
        }
    }

    /**
     * Start of the current expand, read by collapsePanel for the session report; reset to 0 there.
     */
    private long expandStartMillis = 0;

    /**
     * Enters expand mode: shows the overlay and the card panel, recomputes collapsedOffset, fades
     * in the shield glyphs and, when they finish, binds the cards and runs startExpandedAnimation
     * (animate) or jumps to the final layout, then shows the disconnect button. Does nothing when
     * already expanded or pushTopView is missing.
     */
    final void expandPanel(final boolean animate) {
        if (pushTopView == null || expandMode) {

            return;
        }
        reportedBack = false;
        setShieldVisible(true);
        if (pushTopView.getVisibility() != VISIBLE) {
            pushTopView.setVisibility(VISIBLE);
        }
        pushTopView.getRecycleView().scrollToPosition(0);
        mTopArea.bringToFront();
        if (animate) {
            // INVISIBLE keeps the container's space during the animated move; GONE removes it at
            // once.
            mConnectingInfoContainerLayout.setVisibility(INVISIBLE);
        } else {
            mConnectingInfoContainerLayout.setVisibility(GONE);
        }
        expandStartMillis = System.currentTimeMillis();

        // Example: screenHeight 1920 px at density 3 gives 1920 - 480 = 1440 px.
        collapsedOffset = screenHeight - DensityUtils.dpToPx(FreeVPNApplication.getInstance(), COLLAPSED_LIST_HEIGHT_DP);
        detailListOffset = collapsedOffset;
        setExpandModeHeader(true);
        // Set before the shield call, since animateShieldIcons returns without calling back
        // outside expand mode and onFinish would then never run.
        expandMode = true;
        AnimationCallback onFinish = new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                bindCardState();
                if (animate) {
                    startExpandedAnimation();
                } else {
                    refreshLayoutForState();
                }
                setDisconnectButtonVisible(true);
            }

            @Override
            public void onCancel() {
                bindCardState();
                if (animate) {
                    startExpandedAnimation();
                } else {
                    refreshLayoutForState();
                }
                setDisconnectButtonVisible(true);
            }
        };
        if (animate) {
            animateShieldIcons(true, onFinish);
        } else {
            animateShieldIcons(false, onFinish);
        }
        // The outer ring animation runs alongside the shield fade-in rather than after it.
        startOuterCircleAnimation(true);
        SessionReporter report = new SessionReporter((byte) 1, (byte) 1);
        report.reportNow();
    }

    /**
     * Slides the card panel up from collapsedOffset to 0 while scaling the circle from 1 to the
     * expanded/normal radius ratio and moving it left by the full offset, all from one animator
     * over 0..collapsedOffset with a 600 ms delay and 600 ms duration. expanded stays true and the
     * middle and bottom areas hidden until end or cancel, when the layout is rebuilt and the usage
     * prompt may appear. A run is skipped while helper.expanding is set.
     */
    final void startExpandedAnimation() {
        AnimationHelper.stopBubble(mBubbleSpread);
        animationHelper.stopHeartBeat(mHeartBeatView1);
        expanded.set(true);
        setAreasHidden(true);
        pushTopView.setTranslationY(collapsedOffset);
        // Ratio of expanded to normal diameter; example: radii 60 and 100 give 0.6, so the circle
        // shrinks to 60%.
        final float scale = BubbleSpreadView.getExpandModeCircleRadius() * 2.0F
                / (BubbleSpreadView.getNormalModeCircleRadius() * 2.0F);
        AnimationCallback onExpanded = new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                finishExpand();
            }

            @Override
            public void onCancel() {
                finishExpand();
            }

            private void finishExpand() {
                expanded.set(false);
                setAreasHidden(false);
                refreshLayoutForState();
                if (shouldPromptUsageAfterConnected()) {
                    showUsagePromptAfterConnected();
                }
            }
        };
        ValueAnimator.AnimatorUpdateListener onExpandUpdate = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // fraction runs 0 to 1 as value goes 0 to collapsedOffset; a zero offset jumps
                // straight to the end. Example: collapsedOffset 1440 and value 720 give fraction
                // 0.5, the panel at 720 px and the scale halfway between 1 and the target.
                float fraction = collapsedOffset == 0 ? 1.0F : value / collapsedOffset;
                pushTopView.setTranslationY(collapsedOffset - value);
                setMainMiddleCircleScale(1.0F + (scale - 1.0F) * fraction);
                setCircleTranslation(-getMainMiddleCircleXMoveOffset() * fraction, 0.0F);
            }
        };
        AnimationHelper helper = animationHelper;
        int distance = collapsedOffset;
        if (!helper.expanding.get()) {
            helper.expanding.set(true);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, distance);
            animator.setStartDelay(600L);
            animator.setDuration(600L);
            animator.setRepeatCount(0);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(AnimationHelper.getInterpolator());
            animator.addListener(new AnimationHelper.ExpandListener(helper, onExpanded));
            animator.addUpdateListener(new AnimationHelper.ExpandUpdateListener(helper, onExpandUpdate));
            animator.start();
        }
    }

    /**
     * Copy of the manual flag of the last state-7 ConnectionEvent.
     */
    boolean fromServerEvent = false;

    /**
     * Messages shown under the circle in idle states; pickIdleText picks one at each bind.
     */
    int[] idleTextIds = {
            R.string.vpn_wifi_no_vpn_subtitle,
            R.string.vpn_dialog_first_use_title,
            R.string.vpn_noti_shop_subtitle
    };
    int idleTextIndex = 0;

    /**
     * Picks a random idle message other than the one stored last time and stores the new index.
     * After ten draws that all hit the stored index it takes the next index, wrapping: stored 2
     * with three texts gives 0. A stored index outside the array can never be drawn, so the first
     * draw is kept.
     */
    private void pickIdleText() {
        int attempts = 0;
        Random random = new Random();
        idleTextIndex = PrefManager.getInstance().getInt("LOCAL_LAST_SHOW_IDLE_TEXT_ID", 0);
        while (true) {
            int index = random.nextInt(idleTextIds.length);
            if (index != idleTextIndex) {
                idleTextIndex = index;
                break;
            }
            if (++attempts > 10) {
                idleTextIndex++;
                idleTextIndex = idleTextIndex % idleTextIds.length;
                break;
            }
        }
        PrefManager.getInstance().putInt("LOCAL_LAST_SHOW_IDLE_TEXT_ID", idleTextIndex);
        mConnectingInfoIdleText.setText(idleTextIds[idleTextIndex]);
    }

    /**
     * Three-way split reused by the button rendering: state 7 hides both the progress list and the
     * idle text, idle states show the idle text, and all other states show the progress list.
     */
    private void updateConnectingInfoVisibility() {
        if (connectionStatus == 7) {
            mConnectingInfoLayout.setVisibility(GONE);
            mConnectingInfoIdleText.setVisibility(GONE);
        } else if (ConnectionStates.isIdleState(connectionStatus)) {
            mConnectingInfoLayout.setVisibility(GONE);
            mConnectingInfoIdleText.setVisibility(VISIBLE);
        } else {
            mConnectingInfoLayout.setVisibility(VISIBLE);
            mConnectingInfoIdleText.setVisibility(GONE);
        }
    }

    public MainConnectionView(Context context) {
        super(context);
    }

    /**
     * Back during a connection attempt (not idle, not 7) cancels it with a type-1 disconnect and
     * consumes the press; otherwise returns false so the host handles it.
     */
    @Override
    public final boolean canGoBack() {
        boolean handled = true;
        if (!ConnectionStates.isIdleState(connectionStatus) && connectionStatus != 7) {
            startConnectionService(1);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Creates the handler, animation helper and card state that onReleased and the callbacks use,
     * sizes the info container, and picks the idle message. The new Handler is bound to the
     * calling thread's looper.
     */
    @Override
    public final void bindViews() {
        ButterKnife.bind(this);
        cardState = new CardState();
        handler = new Handler();
        animationHelper = new AnimationHelper();
        pushTopView = (PushTopView) findViewById(R.id.pushTopView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMiddleArea.setTransitionGroup(true);
            pushTopView.setTransitionGroup(true);
        }
        mConnectingInfoContainerLayout.getLayoutParams().height = getConnectingInfoContainerHeight();
        mConnectingInfoContainerLayout.setVisibility(VISIBLE);
        autoConnectGuide = new AutoConnectGuideView(getContext());
        updateConnectingInfoVisibility();
        final View parent = (View) mHintMainClose.getParent();
        if (parent != null) {
            // enlarge the touch area of the close button
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    mHintMainClose.getHitRect(bounds);
                    // 10 dp on each side: a 24 × 24 dp button gets a 44 × 44 dp touch area.
                    int extra = DensityUtils.dpToPx(getContext(), 10.0F);
                    bounds.inset(-extra, -extra);
                    parent.setTouchDelegate(new TouchDelegate(bounds, mHintMainClose));
                }
            });
        }
        pickIdleText();
        onReleased();
    }

    /**
     * entry_from 108 shows the held interstitial after 1.5 s on the main looper; 109 only reports
     * the entry; other values, default 1, do nothing here.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int entryFrom = intent.getIntExtra("entry_from", 1);
        if (entryFrom == 108) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 1500L);
        } else if (entryFrom == 109) {
            EntryReporter.report(1);
        }
    }

    /**
     * Runs only after a first successful connection. The ad is taken from the holder. Unless
     * is_vpn_in_foreground is set, a ready, fresh ad goes back into an empty holder, any other is
     * destroyed, and the main activity is started in a new task with entry_from 108; otherwise the
     * ad is shown on this activity and reported.
     */
    private void showInterstitialAd() {
        if (activity != null && !activity.isFinishing() && !PrefManager.getInstance().getBoolean("FIRST_CONNECTED", true)
                && interstitialManager != null) {
            AdController ad = interstitialManager.takeAd();
            if (ad != null) {
                if (!PrefManager.getInstance().getBoolean("is_vpn_in_foreground", false)) {
                    InterstitialAdHolder holder = interstitialManager;
                    if (ad != null && ad.isReady() && ad.isFresh()) {
                        if (holder.ad == null) {
                            synchronized (holder.lock) {
                                holder.ad = ad;
                            }
                        }
                    } else {
                        InterstitialAdHolder.destroyAd(ad);
                    }
                    Intent intent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                    intent.putExtra("entry_from", 108);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.start(FreeVPNApplication.getInstance(), intent);
                } else {
                    ad.show(activity);
                    AdLoader.reportAdEvent(ad.getType(), (byte) 12);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_connection_layout;
    }

    /**
     * Fixed 75 dp height of the connecting info container, used in bindViews and
     * refreshLayoutForState.
     */
    final int getConnectingInfoContainerHeight() {
        return DensityUtils.dpToPx(FreeVPNApplication.getInstance(), 75);
    }

    /**
     * Must run before bindViews, since the ad holder and onReleased both use the activity.
     */
    @Override
    public void setActivity(Activity a) {
        activity = a;
        interstitialManager = new InterstitialAdHolder(activity);
    }

    /**
     * Reused by recheckHeight, which removes it and adds it again with its count reset.
     */
    HeightCheckListener preDrawListener = null;

    /**
     * One-time setup. Builds the card manager with one card per type from registry provider 0
     * (adding DefaultCardIds when absent), skipping types already present, and sorts them with
     * CardOrderComparator. Then creates the list presenter, measures the page on the first
     * pre-draw, attaches the list, loads the region and state, and registers with
     * VpnStatusNotifier, the plan proxy and the sticky EventBus.
     */
    @Override
    public final void onReleased() {
        if (initialized) {
            return;
        }
        this.cardManager = new CardManager(activity);
        this.cardManager.hostCallback = this;
        // Launchable package list shared through LaunchablePackageCache; onDetach clears it.
        LaunchablePackageCache.getInstance().packages = PackageUtils.getLaunchablePackages();
        CardManager manager = this.cardManager;
        if (CardRegistry.instance == null) {
            CardRegistry.instance = new CardRegistry();
        }
        CardRegistry registry = CardRegistry.instance;
        CardSpanProvider provider = registry.providers.get(0);
        if (provider == null) {
            provider = new DefaultCardIds();
            registry.providers.put(0, provider);
        }
        if (provider != null) {
            int[] cardTypes = provider.getSpanSizes();
            if (cardTypes != null && cardTypes.length > 0) {
                for (int typeIndex = 0; typeIndex < cardTypes.length; typeIndex++) {
                    int cardType = cardTypes[typeIndex];
                    ArrayList<Card> existingCards = manager.cards;
                    boolean exists = false;
                    if (existingCards != null) {
                        for (int index = 0; index < existingCards.size(); index++) {
                            Card card = existingCards.get(index);
                            if (card != null && card.getCardType() == cardType) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    if (!exists) {
                        Card card = CardFactory.getCard(cardType, manager.context);
                        if (card != null) {
                            card.setHostCallback(manager.hostCallback);
                            card.setReporter(manager.reporter);
                            manager.cards.add(card);
                        }
                    }
                }
            }
        }
        Collections.sort(manager.cards, manager.new CardOrderComparator());
        detailListController = new CardListPresenter(activity.getApplicationContext());
        // The first pre-draw gives the real page height. If onPause deferred the expand through
        // showPending and the state is 7, the panel expands now without animation.
        mBottomArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so this runs a single time; later height changes go through
                // listenWindowLayoutChanges.
                mBottomArea.getViewTreeObserver().removeOnPreDrawListener(this);
                lastHeight = activity.getWindow().getDecorView().findViewById(R.id.main_connection_view).getHeight();
                screenHeight = lastHeight;
                listenWindowLayoutChanges();
                if (showPending && connectionStatus == 7) {
                    showPending = false;
                    expandPanel(false);
                }
                return true;
            }
        });
        // attachDetailList reads detailListController, created just above.
        attachDetailList();
        planManager = PlanAwareVpnProxy.getInstance();
        currentProfile = RegionManager.getInstance().getCurrentRegion();
        VpnStatusNotifier.getInstance();
        connectionStatus = VpnServiceManager.getInstance().getConnectionState();
        refreshProfileDisplay();
        refreshCardsIfActive();
        VpnStatusNotifier.getInstance().addListener(this);
        PlanAwareVpnProxy.getInstance().onPlanSuccess(this);
        applyCircleSizes();
        // Sticky registration delivers ConnectEvent or DisconnectEvent posted before this point;
        // their handlers remove them from the sticky cache.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
        initialized = true;
    }

    /**
     * Re-checks the page height whenever the decor view's bottom edge moves or the system UI
     * visibility changes.
     */
    private void listenWindowLayoutChanges() {
        View decorView = activity.getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    recheckHeight();
                }
            }
        });
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                recheckHeight();
            }
        });
    }

    /**
     * Restarts the height check: a listener still registered is removed first so it is never added
     * twice, then added again with drawCount 0 so the next four pre-draws re-measure.
     */
    private void recheckHeight() {
        try {
            if (preDrawListener != null) {
                mBottomArea.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        } catch (Exception e) {
        }
        if (preDrawListener == null) {
            preDrawListener = new HeightCheckListener();
        }
        preDrawListener.drawCount = 0;
        mBottomArea.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * -100 is stored so that the next onScrolled sees a changed offset unless that offset is
     * exactly -100.
     */
    @Override
    public final void onPageEntered() {
        scrollOffset = -100;
        if (heartbeatActive && connectionStatus == 7) {
            animationHelper.showBubble(mBubbleSpread);
            animationHelper.resumeHeartBeat(mHeartBeatView1);
        }
    }

    /**
     * The first scroll after each expand or collapse is reported once, tracked by reportedBack;
     * heartbeat and bubble pause only when heartbeatActive is set.
     */
    @Override
    public final void onScrollStarted() {
        if (!reportedBack) {
            new SessionReporter((byte) 1, (byte) 2).reportNow();
            reportedBack = true;
        }
        if (heartbeatActive) {
            animationHelper.stopHeartBeat(mHeartBeatView1);
            AnimationHelper.stopBubble(mBubbleSpread);
        }
    }

    /**
     * Sets paused, so card refreshes and button renders are skipped, and stops every running
     * circle, shield and text animation, clearing both busy flags.
     */
    @Override
    public final void onPageLeft() {
        paused = true;
        animationHelper.stopHeartBeat(mHeartBeatView1);
        AnimationHelper.stopBubble(mBubbleSpread);
        cancelRetryAnimator();

        mImageShieldCheck.clearAnimation();
        mImageShieldOut.clearAnimation();
        shieldAnimating.set(false);
        mTextConnected.clearAnimation();
        mTextTapToDisconnect.clearAnimation();
        mViewVirtualIPDivider.clearAnimation();
        mTextVirtualIP.clearAnimation();
        mTextDisconnected.clearAnimation();

        textAnimating.set(false);
    }

    /**
     * Stops heartbeat, bubble and retry flash without touching the shield and text animations.
     */
    @Override
    public final void onHidden() {
        super.onHidden();
        animationHelper.stopHeartBeat(mHeartBeatView1);
        AnimationHelper.stopBubble(mBubbleSpread);
        cancelRetryAnimator();

    }

    /**
     * Re-reads the state, locks or frees paging, replays one queued event and, in state 0, may
     * show the usage prompt. The hint is shown again on each show until vpn_connect_guide is
     * stored false.
     */
    @Override
    public final void onShown() {
        super.onShown();
        sendUsageReport((byte) 1);

        VpnStatusNotifier.getInstance();
        connectionStatus = VpnServiceManager.getInstance().getConnectionState();
        new StringBuilder("Connection status ").append(connectionStatus);
        AppLogger.init();
        updatePagerState();
        // Only one queued event is handled per show; the rest wait for later shows or for
        // dispatchPendingEvent.
        if (pendingEvents.size() > 0) {
            handlePendingEvent(pendingEvents.poll());
        }
        if (PrefManager.getInstance().getBoolean("vpn_connect_guide", true)) {
            setHintVisible(true);
        }
        if (connectionStatus == 0) {
            PrefManager.getInstance();
            if (PrefManager.isUsagePromptAllowed()) {
                showUsagePrompt();
            }
        }
    }

    /**
     * Starts the heartbeat in state 7 (with the bubble) or in idle, and sets resumedOnce, which
     * animateVirtualIpText checks before starting them itself.
     */
    @Override
    public final void onAttach() {

        VpnStatusNotifier.getInstance();
        connectionStatus = VpnServiceManager.getInstance().getConnectionState();

        if (connectionStatus == 7) {
            animationHelper.startHeartBeat(mHeartBeatView1);
            animationHelper.showBubble(mBubbleSpread);
        } else if (ConnectionStates.isIdleState(connectionStatus)) {
            animationHelper.startHeartBeat(mHeartBeatView1);
        }
        resumedOnce = true;
    }

    /**
     * True until the first onPause run, which alone decides between expanding at once and
     * deferring through showPending, and prepares the progress list for the current state.
     */
    boolean firstResume = true;

    /**
     * Releases the cards (unless CardFactory.cacheEnabled is set), unregisters from both state
     * sources and frees the ad holder.
     */
    @Override
    public final void onDetach() {
        // The pending flag load is cleared first; errors from a finished activity are ignored.
        try {
            Glide.with(activity).clear(mProfileIcon);
        } catch (Exception e) {
        }

        super.onDetach();
        if (this.cardManager != null) {
            CardManager manager = this.cardManager;
            for (int index = 0; index < manager.cards.size(); index++) {
                Card card = manager.cards.get(index);
                if (card != null) {
                    // Host and reporter are cleared on each card before onStart and onDestroy run.
                    card.setHostCallback(null);
                    card.setReporter(null);
                    if (!CardFactory.cacheEnabled) {
                        card.refresh();
                    }
                    card.onStart();
                    card.onDestroy();
                }
            }
        }
        LaunchablePackageCache.getInstance().packages.clear();
        VpnStatusNotifier.getInstance().removeListener(this);
        PlanAwareVpnProxy.getInstance().onPlanFailure(this);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        LoadingDialogManager.getInstance().setLoadingVisible(false);
        if (interstitialManager != null) {
            interstitialManager.releaseAd();
        }
    }

    private int resumeCount = 0;
    boolean resumedOnce = false;

    /**
     * Any dialog from dialogHelper is dismissed when the page resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (dialogHelper != null) {
            dialogHelper.dismissCurrent();
        }
    }


    /**
     * Re-reads the state, clears paused and reports the page if it is current. On its first run it
     * expands at once when the height is known and the state is 7, otherwise sets showPending, and
     * prepares the progress list. Cards are unbound, later runs in state 7 restart bubble,
     * heartbeat and ring, and the button is rendered.
     */
    @Override
    public final void onPause() {
        super.onPause();
        VpnStatusNotifier.getInstance();
        connectionStatus = VpnServiceManager.getInstance().getConnectionState();
        paused = false;

        if (pagerHostControl.isCurrentPage(getIndex())) {
            sendUsageReport((byte) 1);
        }
        if (firstResume) {
            // screenHeight is 0 until the first pre-draw; expanding now would compute
            // collapsedOffset from 0.
            if (screenHeight > 0 && connectionStatus == 7) {
                expandPanel(false);
            } else {
                showPending = true;
            }
            ConnectingInfoLayout layout = mConnectingInfoLayout;
            int status = connectionStatus;

            // 7 and idle reset the list and 59 is set directly; any other state walks items 1 to
            // 5, hiding each, moving it to hiddenOffset and advancing.
            if (status == 7 || ConnectionStates.isIdleState(status)) {
                layout.reset();
            } else {
                if (status == 59) {
                    layout.setState(status);
                } else {
                    layout.handler.removeCallbacks(layout.updateRunnable);
                    for (int index = 1; index <= 5; index++) {
                        layout.currentIndex = index;
                        ConnectingStateInfoItemView activeView = layout.getItemView(layout.currentIndex);
                        layout.setItemVisible(activeView, false);
                        activeView.setTranslationY(layout.hiddenOffset);
                        layout.advance();
                    }
                }
            }
        }
        updateConnectingInfoVisibility();
        if (this.cardManager != null) {
            CardManager manager = this.cardManager;
            CardState state = cardState;
            ArrayList<Card> list;
            if (manager.cardList != null) {
                list = manager.cardList.getCards();
            } else {
                list = null;
            }
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    Card card = list.get(index);
                    if (card != null) {
                        card.unbindData(state);
                    }
                }
            }
        }
        // The first run's animations come from expandPanel, so this restart applies only to later
        // runs.
        if (!firstResume && connectionStatus == 7) {
            animationHelper.showBubble(mBubbleSpread);
            animationHelper.startHeartBeat(mHeartBeatView1);
            startOuterCircleAnimation(true);
        }
        // isFromStart is true only on the first run.
        updateConnectButton(firstResume);
        firstResume = false;
    }

    /**
     * Set in onPageLeft and cleared in onPause; while set, refreshCardsIfActive and
     * updateConnectButton skip their work.
     */
    boolean paused = false;
    /**
     * Set when a tap or ReconnectEvent starts a connect; cleared on state 7, 56, cancel,
     * disconnect, region pick and loss of network.
     */
    public volatile boolean userConnecting = false;
    /**
     * Set by the first state 18 of an attempt; afterwards the in-progress text reads the retry
     * string and each further 18 increments retryCount.
     */
    boolean retryDialogShown = false;
    /**
     * Set by updateConnectButton for an idle start render with a user connect pending; read by the
     * next connect tap to pick its report code.
     */
    boolean connectPending = false;

    /**
     * Renders the button for connectionStatus in three branches (7, idle, other), then applies two
     * overrides: non-idle states clear the bottom guide, and no network forces the connect text,
     * disables the button and hides the picker. Ends by clearing clickLocked, so taps work again
     * after every render that is not skipped. Skipped while paused or before the views are bound.
     */
    private void updateConnectButton(boolean isFromStart) {
        if (connectionStatus == 7 && previousStatus != connectionStatus) {
            planManager.getQuotaStatus();
            VpnStatusNotifier.getInstance();
            VpnServiceManager.getInstance().isConnected();
        }
        // Reset on every call, even one that returns early just below.
        connectPending = false;
        if (paused || mConnectInnerMain == null) {
            return;
        }
        // Baseline for all branches: button enabled, label white at full alpha, subtitle cleared
        // and gone.
        mConnectInnerMain.setEnabled(true);
        connect_profile.setAlpha(1f);
        mConnectOutterMain.setAlpha(1f);
        connect_profile.setTextColor(Color.WHITE);
        connect_profile_sub.setText("");
        connect_profile_sub.setVisibility(GONE);
        updateConnectingInfoVisibility();
        if (connectionStatus == 7) {
            String targetText = getResources().getString(R.string.vpn_mainpage_button_connected);
            String subText = getResources().getString(R.string.vpn_mainpage_button_tap_disconnect);
            connect_profile.setText(targetText);
            connect_profile.setTextColor(connectedTextColor);
            connect_profile.setVisibility(INVISIBLE);
            connect_profile_sub.setText(subText);
            connect_profile_sub.setTextColor(connectedTextColor);
            connect_profile_sub.setVisibility(INVISIBLE);
            animateButtonText(lastButtonText, lastButtonColor, targetText, connectedTextColor);
            lastButtonText = targetText;
            lastButtonColor = connectedTextColor;
            // Marks the time of this state-7 render.
            connectedSinceMillis = System.currentTimeMillis();
            mConnectSecondInfo.setText("");
            if (mConnectingInfoContainerLayout.getVisibility() == VISIBLE) {
                mConnectingInfoContainerLayout.setVisibility(INVISIBLE);
            }
            LoadingDialogManager.getInstance().setLoadingVisible(false);
        } else if (ConnectionStates.isIdleState(connectionStatus)) {
            String targetText = getResources().getString(R.string.vpn_mainpage_button_connect);
            // A user connect seen on a start render while idle sets connectPending; the label
            // still reads vpn_mainpage_button_connect.
            if (userConnecting && isFromStart) {
                connectPending = true;
                targetText = getResources().getString(R.string.vpn_mainpage_button_connect);
                statusHistory.contains(17);
            }
            connect_profile.setText(targetText);
            // The label stays hidden while disconnecting is set; a manual state-8 event clears it
            // 800 ms later.
            if (disconnecting.get()) {
                connect_profile.setVisibility(INVISIBLE);
            } else {
                connect_profile.setVisibility(VISIBLE);
            }
            resetAnimatedViews();
            mConnectSecondInfo.setText("");
            // Idle state 0 swaps the ring background at once; the other idle states animate the
            // swap.
            if (connectionStatus != 0) {
                startOuterCircleAnimation(true);
            } else {
                startOuterCircleAnimation(false);
            }
            AnimationHelper.stopBubble(mBubbleSpread);
            animationHelper.startHeartBeat(mHeartBeatView1);
            animateButtonText(lastButtonText, lastButtonColor, targetText, Color.WHITE);
            lastButtonText = targetText;
            lastButtonColor = Color.WHITE;
            mConnectingInfoLayout.reset();
            LoadingDialogManager.getInstance().setLoadingVisible(false);
        } else {

            String targetText = getResources().getString(R.string.vpn_mainpage_connecting);
            // State 18, or any state after an 18 in this attempt, shows the retry text.
            if (connectionStatus == 18 || retryDialogShown) {
                targetText = getResources().getString(R.string.vpn_mainpage_connecting_retry);
            }
            connect_profile.setText(targetText);
            connect_profile.setVisibility(VISIBLE);
            String subText = getResources().getString(R.string.vpn_mainpage_button_tap_cancel);
            connect_profile_sub.setText(subText);
            connect_profile_sub.setTextColor(Color.WHITE);
            connect_profile_sub.setVisibility(VISIBLE);
            resetAnimatedViews();
            if (ConnectionStates.isIdleState(connectionStatus)) {
                mConnectingInfoLayout.setVisibility(GONE);
            }
            AnimationHelper.stopBubble(mBubbleSpread);
            animationHelper.stopHeartBeat(mHeartBeatView1);
            // The loading ring restarts when the previous state was also in progress and
            // outerAnimator is not running, or, when the previous state was 7 or idle, only on a
            // start render. Example: idle to an in-progress state via onStateChanged (isFromStart
            // true) restarts it; one in-progress state to another restarts it only while
            // outerAnimator is not started.
            if ((previousStatus != 7 && !ConnectionStates.isIdleState(previousStatus))
                    ? (outerAnimator == null || !outerAnimator.isStarted()) : isFromStart) {
                AnimationHelper helper = animationHelper;
                View outerBg = mConnectOutterMainBg;
                VPNLoadingView outerCircle = mConnectOutterMain;
                outerBg.setAlpha(0.0F);
                AnimationHelper.cancelAnimator(helper.outerAnimator);
                if (outerCircle != null) {
                    try {
                        outerCircle.mode = -1;
                        outerCircle.setLoadingColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                                R.color.btn_intro_bg)).resetProgress().resetRotation();
                        outerCircle.startLoading();
                    } catch (Exception e) {
                    }
                }
            }
            animateButtonText(lastButtonText, lastButtonColor, targetText, Color.WHITE);
            lastButtonText = targetText;
            lastButtonColor = Color.WHITE;
            // State 18 runs a 4 s DecelerateInterpolator animator over 0..12000. While value /
            // 4000 is 0 in integer division, value = 12000 × (1 - (1 - t)²), the red ring is
            // opaque with the failure text: until about t = 0.18, near 730 ms. After that it is
            // transparent, and at the end the retry text replaces it.
            if (connectionStatus == 18) {
                cancelRetryAnimator();
                if (retryAnimator == null || !retryAnimator.isRunning()) {
                    // clear last animation view
                    if (mConnectOutterMainRetry != null) {
                        mConnectOutterMainRetry.clearAnimation();
                        DensityUtils.hideView(mConnectOutterMainRetry);
                        retryAnimator = ValueAnimator.ofFloat(0, 12000);
                        retryAnimator.setDuration(4000);
                        retryAnimator.setRepeatCount(0);
                        retryAnimator.setRepeatMode(ValueAnimator.RESTART);
                        retryAnimator.setInterpolator(new DecelerateInterpolator());
                        retryAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mConnectOutterMainRetry != null) {
                                    mConnectOutterMainRetry.setAlpha(0f);
                                    DensityUtils.showView(mConnectOutterMainRetry);
                                }
                                showRetryText();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if (mConnectOutterMainRetry != null) {
                                    mConnectOutterMainRetry.setAlpha(0f);
                                    DensityUtils.showView(mConnectOutterMainRetry);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        retryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int stage = ((int) ((Float) animation.getAnimatedValue()).floatValue()) / 4000;
                                if (stage == 0) {
                                    mConnectOutterMainRetry.setAlpha(1f);
                                    showConnectFailedText();
                                } else {
                                    mConnectOutterMainRetry.setAlpha(0);
                                }
                            }
                        });
                        mConnectOutterMainRetry.setBackgroundResource(R.drawable.connect_outter_red_bg);
                        mConnectOutterMainRetry.setAlpha(0f);
                        // Parsed from getServerIp; a value that fails to parse stays at 3. The
                        // flash starts only when this differs from retryCount.
                        int currentVersion = 3;
                        try {
                            VpnStatusNotifier.getInstance();
                            currentVersion = Integer.parseInt(VpnServiceManager.getInstance().getServerIp());
                        } catch (Exception e) {
                        }
                        if (currentVersion != retryCount) {
                            retryAnimator.start();
                        }
                    }
                }
            }
            // Every in-progress state keeps the loading dialog shown.
            LoadingDialogManager.getInstance().setLoadingVisible(true);
        }

        if (!ConnectionStates.isIdleState(connectionStatus)) {
            mGuideViewLayout.setVisibility(GONE);
            mGuideViewLayout.removeAllViews();
        }

        // No network overrides whatever the branches above set, including state 7.
        if (!NetworkUtil.isNetworkAvailable(getContext())) { // no network
            userConnecting = false;
            retryDialogShown = false;
            String targetText = getResources().getString(R.string.vpn_mainpage_button_connect);
            connect_profile.setText(targetText);
            mConnectSecondInfo.setText("");
            mConnectSecondInfo.setTextColor(Color.WHITE);
            mConnectOutterMainBg.setBackgroundResource(R.drawable.connect_outter_gray_bg);
            mConnectInnerMain.setEnabled(false);
            animationHelper.stopHeartBeat(mHeartBeatView1);
            AnimationHelper.stopBubble(mBubbleSpread);
            startOuterCircleAnimation(false);
            // Crossfades from the last label; skipped when the label already reads the connect
            // text.
            crossfadeButtonText(lastButtonText, lastButtonColor, targetText, Color.WHITE);
            lastButtonText = targetText;
            lastButtonColor = Color.WHITE;
            PrefManager.getInstance().getUserInfo();
            mSelectProfileMain.setVisibility(INVISIBLE);
            LoadingDialogManager.getInstance().setLoadingVisible(false);
            if (pagerHostControl != null) {
                pagerHostControl.showHomePage();
            }
        } else {
            mSelectProfileMain.setVisibility(VISIBLE);
        }
        clickLocked = false;
    }

    /**
     * Runs when the retry flash ends; if the state has become idle meanwhile, the connect label is
     * restored instead of the retry text.
     */
    private void showRetryText() {
        if (ConnectionStates.isIdleState(connectionStatus)) {
            connect_profile.setText(R.string.vpn_mainpage_button_connect);
            connect_profile_sub.setText("");
        } else {
            connect_profile.setText(R.string.vpn_mainpage_connecting_retry);
            connect_profile_sub.setText(R.string.vpn_mainpage_button_tap_cancel);
        }
        connect_profile.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                R.color.gen_text_symble_white));
        connect_profile_sub.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                R.color.gen_text_symble_white));
    }

    /**
     * Red failure label and subtitle shown during the first stage of the retry flash.
     */
    private void showConnectFailedText() {
        connect_profile.setText(R.string.vpn_mainpage_button_error);
        connect_profile_sub.setText(R.string.vpn_mainpage_connect_failed);
        connect_profile.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                R.color.circle_red));
        connect_profile_sub.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                R.color.circle_red));
    }

    /**
     * Single route to crossfadeButtonText for all branches.
     */
    private void animateButtonText(String from, int fromColor, String to, int toColor) {
        crossfadeButtonText(from, fromColor, to, toColor);
    }

    /**
     * Crossfades the main label: fade the old text out, then the new one in, in sequence in an
     * AnimatorSet. Skipped when either text is empty or they are equal, so a repeated render does
     * not flicker. Running fades are cancelled first, and every cancel path restores alpha 1.
     */
    private void crossfadeButtonText(final String from, final int fromColor, final String to, final int toColor) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || from.equals(to)) {
            return;
        }
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        fadeInAnimator = null;
        fadeOutAnimator = null;
        connect_profile.setAlpha(1f);
        connect_profile.setText(from);
        connect_profile.setTextColor(fromColor);
        // The label is hidden through DensityUtils while the set runs and shown again on its end
        // or cancel.
        DensityUtils.hideView(connect_profile);
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(200);
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.setDuration(200);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                connect_profile.setAlpha(currentValue);
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                connect_profile.setAlpha(1f);
                connect_profile.setText(from);
                connect_profile.setTextColor(fromColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                connect_profile.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                connect_profile.setAlpha(currentValue);
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new text and colour are applied only when the second half starts, at alpha
                // 0.
                connect_profile.setText(to);
                connect_profile.setTextColor(toColor);
                connect_profile.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                connect_profile.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        // setDuration on the set overrides the 200 ms of each child, so each half lasts 400 ms and
        // the whole crossfade 800 ms.
        set.setDuration(400);
        set.playSequentially(fadeOutAnimator, fadeInAnimator);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DensityUtils.showView(connect_profile);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                connect_profile.setAlpha(1f);
                DensityUtils.showView(connect_profile);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Central state handler, reached on the UI thread through onStatusChanged. Records the
     * transition, updates the progress list and acts by group: entering 7 clears FIRST_CONNECTED
     * and the user flags and preloads ads; idle clears retry state, shows a confirm dialog for 61
     * and returns home except for 0 and -2; 56 posts a DateInvalidEvent with a SystemTimePrompt.
     * Every group except 56 re-renders the button.
     */
    public final void onStateChanged(
            int toState,
            final int fromState) {
        boolean shouldRefreshCards = false;
        previousStatus = fromState;
        connectionStatus = toState;
        // States 24 and 51 clear statusHistory instead of being stored.
        if (toState != 24 && toState != 51) {
            statusHistory.add(toState);
        } else {
            statusHistory.clear();
        }
        if (toState == 51) {
            mConnectingInfoLayout.reset();
        }
        mConnectingInfoLayout.setState(toState);
        if (connectionStatus == 7 && fromState != 7) {
            PrefManager pm = PrefManager.getInstance();
            // FIRST_CONNECTED false opens the interstitial handling in onClick and
            // showInterstitialAd.
            if (pm.getBoolean("FIRST_CONNECTED", true)) {
                PrefManager.getInstance().putBoolean("FIRST_CONNECTED", false);
            }

            userConnecting = false;
            retryDialogShown = false;
            if (activity != null && !activity.isFinishing()) {
                AdPreloader.preloadAdSilently(activity, 5);
            }
            ConnectedAdRequestHelper.onConnected(getContext());
            LoadingDialogManager.getInstance().setLoadingVisible(false);
            shouldRefreshCards = true;
        } else if (ConnectionStates.isIdleState(connectionStatus)) {
            retryDialogShown = false;
            ConnectedAdRequestHelper.resetConnected(getContext());
            if (connectionStatus == 61) {
                DialogManager manager = dialogHelper;
                FreeVPNApplication application = FreeVPNApplication.getInstance();
                manager.dismissCurrent();
                manager.currentDialog = new SimpleConfirmDialog(application);
                manager.currentDialog.show();
            }

            LoadingDialogManager.getInstance().setLoadingVisible(false);
            // State 0, like -2 before the service is bound, stays on the current pager page (a tab
            // that the launch chose); other idle states return to the home page.
            if (connectionStatus != 0 && connectionStatus != -2 && pagerHostControl != null) {
                pagerHostControl.showHomePage();
            }
            shouldRefreshCards = true;
        } else if (connectionStatus == 56) {
            retryDialogShown = false;
            userConnecting = false;
            DateInvalidEvent event = new DateInvalidEvent();
            event.prompt = new SystemTimePrompt();
            de.greenrobot.event.EventBus.getDefault().post(event);
            LoadingDialogManager.getInstance().setLoadingVisible(false);
        } else {
            // Consecutive 18s: the first gives retryCount 1 and report code 5, the second 6, any
            // later one 7. retryDialogShown is cleared on 7, idle, 56, cancel and each new
            // connect, so the count restarts per attempt.
            if (connectionStatus == 18) {
                int cs;
                if (!retryDialogShown) {
                    retryCount = 1;
                    retryDialogShown = true;
                } else {
                    retryCount++;
                }

                if (retryCount == 1) {
                    cs = 5;
                } else if (retryCount == 2) {
                    cs = 6;
                } else {
                    cs = 7;
                }
                String profileId = currentProfile.id != null ? currentProfile.id : "";
                byte des = DisconnectReason.getReason(getContext());
                ConnectReport report = new ConnectReport((byte) cs, 0, 0, profileId, "", des, "");
                report.reportNow();
            }
            shouldRefreshCards = true;
        }
        updatePagerState();
        if (shouldRefreshCards) {
            updateConnectButton(true);
        }
    }

    /**
     * On small screens the arrow inside the hint is hidden each time the hint is shown.
     */
    private void setHintVisible(boolean isVisible) {
        if (isVisible && ScreenSizeUtil.isSmallScreen()) {
            TextView textView = (TextView) mHintMain.findViewById(R.id.arrow_down);
            textView.setVisibility(GONE);
        }
        if (mHintMain != null) {
            mHintMain.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Returns fromResume of the first queued type 3 event that carries a DisconnectEvent, or
     * false when none is queued. Synchronized with dispatchPendingEvent, which removes such
     * events.
     */
    private synchronized boolean hasPendingFirstConnect() {
        boolean state = false;
        for (PendingEvent event : pendingEvents) {
            if (event != null && event.type == 3) {
                Object payload1 = event.payload;
                if (payload1 != null && payload1 instanceof DisconnectEvent) {
                    DisconnectEvent disconnectEvent = (DisconnectEvent) payload1;
                    state = disconnectEvent.fromResume;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Cost toasts requested and not yet shown. Each run of scheduleCostToast shows at most one and
     * clears the message, so two events close together give one toast with the later text.
     */
    private AtomicInteger pendingCostCount = new AtomicInteger(0);
    /**
     * True while startExpandedAnimation runs; cost toasts and card updates wait until it is false.
     */
    AtomicBoolean expanded = new AtomicBoolean(false);
    /**
     * True from startDisconnectAnimation until 800 ms after a manual state-8 event;
     * resetAnimatedViews and the idle label keep still while it is set.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(false);
    private boolean heartbeatActive = false;
    /**
     * Makes onScrollStarted report only the first scroll after each expand or collapse.
     */
    private boolean reportedBack = false;


    /**
     * Handles and removes only the first queued type-3 event; other types stay queued for onShown.
     */
    private synchronized void dispatchPendingEvent() {
        Iterator<PendingEvent> i = pendingEvents.iterator();
        while (i.hasNext()) {
            PendingEvent event = i.next();
            if (event != null && event.type == 3) {
                handlePendingEvent(event);
                i.remove();
                break;
            }
        }
    }

    /**
     * Type 2 resets the last welcome time and shows the welcome dialog, type 1 shows the network
     * prompt, type 3 schedules the deferred disconnect; other types and null are ignored.
     */
    private void handlePendingEvent(PendingEvent event) {
        if (event != null) {
            if (event.type == 2) {
                PrefManager.getInstance();
                PrefManager.setLastWelcomeTime(0L);
                if (activity != null && !activity.isFinishing()) {
                    dialogHelper.showWelcomeDialog(activity);
                }
                LoadingDialogManager.getInstance().setLoadingVisible(false);
            } else if (event.type == 1) {
                dialogHelper.showNetworkPrompt(getContext());
                LoadingDialogManager.getInstance().setLoadingVisible(false);
            } else if (event.type == 3) {
                scheduleDisconnectUi();
            }
        }
    }

    /**
     * Disconnects with type 8 after 500 ms, checking again at that time that a region exists and
     * the state is still 7.
     */
    private void scheduleDisconnectUi() {
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentProfile != null && connectionStatus == 7) {
                                        userConnecting = false;
                                        startDisconnectAnimation();
                                        startConnectionService(8);
                                    }
                                }
                            }, 500
        );
    }

    /**
     * Only an updated region list refreshes the cards and the picker.
     */
    public void onEventMainThread(RegionUpdateEvent e) {
        if (e.updated) {
            onConnectStart();
        }
    }


    /**
     * Only events with disconnect trigger a disconnect. Before the first connected layout
     * (resumeCount 0), the event is queued for dispatchPendingEvent.
     */
    public void onEventMainThread(DisconnectEvent e) {
        // Removed from the sticky cache so a later registration does not replay it.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(e);
        if (pushTopView != null && pushTopView.getRecycleView() != null) {
            pushTopView.getRecycleView().smoothScrollToPosition(0);
        }
        if (!e.disconnect) {
            return;
        }
        if (resumeCount > 0) {
            scheduleDisconnectUi();
        } else {
            PendingEvent pendingEvent = new PendingEvent();
            pendingEvent.type = 3;
            pendingEvent.payload = e;
            pendingEvents.offer(pendingEvent);
        }
    }

    /**
     * Latest cost text; set by each ServerDiscountEvent and cleared once shown.
     */
    private volatile String costMessage = null;

    /**
     * Example: discountQuota 20 formats vpn_toast_cost_points with "20".
     */
    public void onEventMainThread(ServerDiscountEvent event) {
        costMessage = String.format(getResources().getString(R.string.vpn_toast_cost_points),
                String.valueOf(event.discountQuota));
        pendingCostCount.incrementAndGet();
        scheduleCostToast();
    }

    /**
     * Shows the cost toast 2 s later unless the expand animation runs, nothing is pending or the
     * message was already shown; refreshLayoutForState calls this again, covering a toast held
     * back by the expand.
     */
    private void scheduleCostToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!expanded.get() && pendingCostCount.get() > 0 && costMessage != null) {
                    pendingCostCount.decrementAndGet();
                    ToastCompat.makeText(FreeVPNApplication.getInstance(), costMessage, Toast.LENGTH_LONG).show();
                    costMessage = null;
                }
            }
        }, 2000);
    }

    /**
     * State 7 stores the virtual IP and expands with animation. State 8 after a manual disconnect
     * shows the info screen after 400 ms and collapses 400 ms after that; any other 8 collapses at
     * once.
     */
    public void onEventMainThread(final ConnectionEvent e) {
        // The virtual IP is stored before expandPanel because animateVirtualIpText reads it from
        // preferences.
        if (e.state == 7) {
            if (mHintMain.getVisibility() == VISIBLE) {
                setHintVisible(false);
            }
            fromServerEvent = e.manual;
            PrefManager.getInstance().putString("vpn_server_virtual_ip", e.virtualIp);
            expandPanel(true);
            FeatureTracker.begin();
            FeatureTracker.markConnected();
            FeatureTracker.begin();
            FeatureTracker.finish();
        } else if (e.state == 8) {
            // A manual state 8 records the disconnect time, shows the info screen after 400 ms and
            // collapses 400 ms later; any other 8 collapses at once.
            if (e.manual) {
                PrefManager.getInstance().putLong("user_disconnect_time", System.currentTimeMillis());
                PrefManager.getInstance().putBoolean("can_show_auto_connect_interval_notification", true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectionInfo(e);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // disconnecting is cleared just before collapsing, so
                                // resetAnimatedViews can act again.
                                disconnecting.set(false);
                                setShieldVisible(false);
                                collapsePanel();
                            }
                        }, 400);
                    }
                }, 400);
            } else {
                collapsePanel();
            }
        }
    }

    /**
     * The event is serialised into the intent for ConnectionInfoResultActivity, started with
     * request code 4001; failures are swallowed.
     */
    private void showConnectionInfo(ConnectionEvent event) {
        try {
            Intent intent = new Intent(activity, ConnectionInfoResultActivity.class);
            intent.putExtra("CONNECTION_INFO_EVENT", EventSerializer.serialize(event));
            ActivityLauncher.startForResult(activity, intent, 4001);
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
        } catch (Exception e) {
        }
    }

    /**
     * Reconnects with mode 20 and entry point 7 from idle, 20 or 53, the same states from which a
     * tap connects; ignored without a region.
     */
    public void onEventMainThread(ReconnectEvent e) {
        if (currentProfile == null) {
            return;
        }
        if (ConnectionStates.isIdleState(connectionStatus)
                || connectionStatus == 20) {
            userConnecting = true;
            requestConnect(20, 7, currentProfile.getAvailability(), currentProfile.getBlockedQuota());
        } else if (connectionStatus == 53) {
            userConnecting = true;
            requestConnect(20, 7, currentProfile.getAvailability(), currentProfile.getBlockedQuota());
        }
    }

    /**
     * Re-renders the button (not a start render) on every change; on loss of network the user flag
     * is cleared and, unless the welcome was shown, the prompt is shown or queued.
     */
    public void onEventMainThread(NetworkChangeEvent e) {
        updateConnectButton(false);
        if (NetworkUtil.isNetworkAvailable(getContext())) { // has internet connection
            dialogHelper.dismissNoInternetDialog();
        } else { // no internet connection
            userConnecting = false;
            PrefManager.getInstance();
            if (!PrefManager.isWelcomeShown()) {
                // When this page is not current the prompt is queued as type 1 for onShown.
                if (pagerHostControl == null || !pagerHostControl.isCurrentPage(getIndex())) {
                    PendingEvent pendingEvent = new PendingEvent();
                    pendingEvent.type = 1;
                    pendingEvents.offer(pendingEvent);
                } else {
                    dialogHelper.showNetworkPrompt(getContext());
                }
            }
        }
    }

    /**
     * Each listener callback is moved onto the UI thread before it touches views.
     */
    @Override
    public final void onConnectStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCardsIfActive();
                refreshProfileDisplay();
            }
        });
    }

    @Override
    public final void onConnectStop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCardsIfActive();
                refreshProfileDisplay();
            }
        });
    }

    /**
     * phase is passed to onStateChanged as the fromState of the transition.
     */
    @Override
    public final void onStatusChanged(final int state, final int phase, String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onStateChanged(state, phase);
                refreshCardsIfActive();
            }
        });
    }

    @Override
    public final void onServerUpdate() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshCardsIfActive();
            }
        });
    }

    /**
     * Fire-and-forget action report with the given code.
     */
    private static void sendUsageReport(byte ref) {
        new ActionReporter(ref).reportNow();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Card-triggered refresh: polls every 300 ms while the expand animation runs, then calls
     * updateCards(null).
     */
    @Override
    public final void refreshCards() {
        if (expanded.get()) {
            scheduleCollapse(300);
        } else {
            scheduleCollapse(1);
        }
    }

    /**
     * Reschedules itself every 300 ms until expanded is false, so updateCards never runs during
     * the expand animation.
     */
    private void scheduleCollapse(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expanded.get()) {
                    scheduleCollapse(300);
                } else {
                    cardManager.updateCards(null);
                }
            }
        }, delay);
    }


    @Override
    public RecyclerView getRecyclerView() {
        return pushTopView.getRecycleView();
    }


    /**
     * Holds at most 10 events; offer drops new events once the queue is full.
     */
    ArrayBlockingQueue<PendingEvent> pendingEvents = new ArrayBlockingQueue<>(10);

    /**
     * Queued as type 2 when the page is not current; otherwise the welcome dialog is shown if
     * prefs allow it and the activity is alive.
     */
    private void showUsagePrompt() {
        if (pagerHostControl == null || !pagerHostControl.isCurrentPage(getIndex())) {
            PendingEvent pendingEvent = new PendingEvent();
            pendingEvent.type = 2;
            pendingEvents.offer(pendingEvent);
        } else if (activity != null && !activity.isFinishing()) {
            PrefManager.getInstance();
            if (PrefManager.isUsagePromptAllowed()) {
                dialogHelper.showWelcomeDialog(activity);
            }
        }
    }

    /**
     * Counts and timestamps the prompt before showing it, feeding the limits in
     * shouldPromptUsageAfterConnected.
     */
    private void showUsagePromptAfterConnected() {
        PrefManager prefs = PrefManager.getInstance();
        prefs.putInt("usage_prompt_count_after_connected", prefs.getInt("usage_prompt_count_after_connected", 0) + 1);
        PrefManager.getInstance().putLong("last_time_prompt_usage_after_connected", System.currentTimeMillis());
        new UsagePromptDialog(getContext(), 2, 3, 1).show();
    }

    /**
     * True only when PromptConfig allows it, the first-install check passes, the device has
     * connected at least the cloud count (default 3) times, the prompt has been shown fewer than 3
     * times and more than 172800000 ms (48 h) have passed since the last. The literal comparison
     * is always true, so a never-updated install within 86400000 ms (24 h) of first install is
     * always skipped.
     */
    private static boolean shouldPromptUsageAfterConnected() {
        boolean shouldPrompt = false;
        if (PromptConfig.isDisabled()) {
            AppLogger.init();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            if (!"logRelease".equals("release") && PackageUtils.isNeverUpdated()
                    && currentTimeMillis - PackageUtils.getFirstInstallTime() <= 86400000L) {
                AppLogger.init();
            } else {
                int requiredCount = CloudConfig.getInt("cm_vpn", "usage_prompt_required_connect_count", 3);
                if (PrefManager.getInstance().getInt("connected_count_after_v153", 0) < requiredCount) {
                    new StringBuilder("connected less than ").append(requiredCount).append(" times");
                    AppLogger.init();
                } else if (PrefManager.getInstance().getInt("usage_prompt_count_after_connected", 0) >= 3) {
                    AppLogger.init();
                } else if (currentTimeMillis
                        - PrefManager.getInstance().getLong("last_time_prompt_usage_after_connected", 0L) <= 172800000L) {
                    AppLogger.init();
                } else {
                    shouldPrompt = true;
                }
            }
        }
        return shouldPrompt;
    }

    /**
     * senderHash −1 lets any activity handle the event; otherwise only the activity with that
     * hashCode does. Types outside 3, 8, 9, 11, 12 and 50 only try the usage prompt. The rest
     * connect only when connect is set and the state is idle, with entry points mapped as: 3 →
     * its value, or 9 when 0; 50 → its value if positive, else 11; 11 → 12; 12 → 13; 8 and 9 → 10.
     */
    public void onEventMainThread(ConnectEvent e) {
        byte type = 9;
        if (e.senderHash != -1 && getActivity().hashCode() != e.senderHash) {
            return;
        }
        // Events aimed at another activity return before this, so they stay sticky for that
        // activity.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(e);
        if (e.entryFrom != 8 && e.entryFrom != 9 && e.entryFrom != 3 && e.entryFrom != 50 && e.entryFrom != 11 && e.entryFrom != 12) {
            showUsagePrompt();
            return;
        }
        if (pushTopView != null && pushTopView.getRecycleView() != null) {
            pushTopView.getRecycleView().smoothScrollToPosition(0);
        }
        if (e.connect && ConnectionStates.isIdleState(connectionStatus) && currentProfile != null) {
            if (e.entryFrom == 3) {
                if (e.source != 0) {
                    type = (byte) e.source;
                }
            } else if (e.entryFrom == 50) {
                type = e.source > 0 ? (byte) e.source : (byte) 11;
            } else if (e.entryFrom == 11) {
                type = 12;
            } else if (e.entryFrom == 12) {
                type = 13;
            } else {
                type = 10;
            }
            requestConnect(1, type, currentProfile.getAvailability(), currentProfile.getBlockedQuota());
        }
    }

    /**
     * Busy flags of the shield and the status-text animations; each family skips new requests
     * while its flag is set.
     */
    private AtomicBoolean shieldAnimating = new AtomicBoolean(false);
    private AtomicBoolean textAnimating = new AtomicBoolean(false);

    private static boolean sCollapsed = false;

    InterstitialAdHolder interstitialManager = null;
    private boolean isAdRequesting = false;

    /**
     * Set when onPause wants an expand before the height is known; the first pre-draw consumes it.
     */
    volatile boolean showPending = false;

    /**
     * Paging is free in state 7 and idle and locked during a connection attempt.
     */
    private void updatePagerState() {
        if (connectionStatus == 7 || ConnectionStates.isIdleState(connectionStatus)) {
            setPagerEnable(true);
        } else {
            setPagerEnable(false);
        }
    }

    /**
     * Last scroll offset applied by onScrolled; onPageEntered sets it to -100.
     */
    float scrollOffset;

    /**
     * Moves the three areas by scrollY - scrollRange when the offset changes. Example: scrollY 300
     * and range 200 move them 100 px up; scrollY below the range moves them down.
     */
    @Override
    public final void onScrolled(int scrollY, int scrollRange, float offset) {
        if (offset != scrollOffset) {
            int move = scrollY - scrollRange;
            mTopArea.setTranslationY(-move);
            mBottomArea.setTranslationY(-move);
            mMiddleArea.setTranslationY(-move);
            scrollOffset = offset;
        }
    }

    /**
     * Disconnect visuals: sets disconnecting, raises the overlay, stops heartbeat and bubble,
     * refreshes the ring colour and runs the shield and text animations, whose onCancel fades in
     * the disconnect image and text in expand mode. The labels are hidden and the list disabled;
     * the state change itself arrives later from the service.
     */
    private void startDisconnectAnimation() {
        disconnecting.set(true);
        setShieldVisible(true);
        AnimationHelper.clearHeartBeat(mHeartBeatView1);
        AnimationHelper.stopBubble(mBubbleSpread);
        updateOuterBackground();
        animateShieldVisibility(true, new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onCancel() {
                if (expandMode) {
                    AnimationRunner.animate(FreeVPNApplication.getInstance(), mImgDisconnectInMainCircle, 0, 200, null);
                }
            }
        });
        animateStatusText(true, new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onCancel() {
                if (expandMode) {
                    AnimationRunner.animate(FreeVPNApplication.getInstance(), mTextDisconnected, 0, 200, null);
                }
            }
        });
        connect_profile.setVisibility(INVISIBLE);
        connect_profile_sub.setVisibility(INVISIBLE);
        detailListController.disableRecyclerView();
    }

    /**
     * Hides or shows the middle and bottom areas through DensityUtils; startExpandedAnimation
     * hides them and restores them at its end.
     */
    private void setAreasHidden(boolean hidden) {
        if (hidden) {
            DensityUtils.hideView(mMiddleArea);
            DensityUtils.hideView(mBottomArea);
        } else {
            DensityUtils.showView(mMiddleArea);
            DensityUtils.showView(mBottomArea);
        }
    }

    /**
     * Replaces the list header with a transparent, non-clickable spacer of the given height and
     * gives pushTopView the same height. Height 0 becomes 1.5 screen heights: 1920 px gives 2880.
     */
    private void setDetailListHeader(int height) {
        if (pushTopView != null && detailListController != null) {
            if (height == 0) {
                height = (int) (DensityUtils.getScreenHeight(getContext()) * 1.5F);
            }
            CardListPresenter presenter = detailListController;
            View view = new View(presenter.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            view.setLayoutParams(params);
            view.setClickable(false);
            view.setBackgroundColor(0);
            CardListHeader header = presenter.header;
            header.view = view;
            header.adapter.notifyChanged();
            pushTopView.setHeaderHeight(height);
        }
    }

    /**
     * Connects pushTopView's recycler view to the presenter, creates the header once, sets its
     * height and disables the list; needs detailListController.
     */
    private void attachDetailList() {
        if (pushTopView == null) {
            pushTopView = (PushTopView) findViewById(R.id.pushTopView);
        }
        if (pushTopView != null) {
            pushTopView.setListener(this);
            CardListPresenter presenter = detailListController;
            presenter.recyclerView = pushTopView.getRecycleView();
            if (presenter.header == null) {
                presenter.header = new CardListHeader(presenter.context);
            }
            setExpandModeHeader(false);
            // cardManager.cardList is what refreshLayoutForState and onPause read to reach the
            // cards.
            cardManager.cardList = detailListController;
            detailListController.disableRecyclerView();
        }
    }

    /**
     * True from expandPanel until collapsePanel; picks the expanded sizes and gates the shield and
     * IP-text animations.
     */
    private volatile boolean expandMode = false;

    /**
     * Snapshot of the region picker from its drawing cache; null before views are bound, and the
     * cache stays enabled afterwards.
     */
    @Override
    public Bitmap getVpnProfileImage() {
        Bitmap bitmap = null;

        if (mSelectProfileMain != null) {
            mSelectProfileMain.setDrawingCacheEnabled(true);
            mSelectProfileMain.buildDrawingCache();
            bitmap = mSelectProfileMain.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * Re-measures the page on each of the next maxDraws pre-draws after a layout change,
     * recomputing screenHeight, collapsedOffset, detailListOffset and the bottom padding. It
     * returns false, cancelling the draw, on the first three and true on the fourth after removing
     * itself. heightDiff is logged and then set to 0, so the padding equals detailListOffset.
     */
    private final class HeightCheckListener implements ViewTreeObserver.OnPreDrawListener {
        public int drawCount = 0;
        public int maxDraws = 4;

        @Override
        public final boolean onPreDraw() {
            boolean done = false;
            int height = activity.getWindow().getDecorView()
                    .findViewById(R.id.main_connection_view).getHeight();
            heightDiff = height - lastHeight;
            new StringBuilder("recheckHeight onGlobalLayout diff=").append(heightDiff);
            AppLogger.init();
            screenHeight = height;
            heightDiff = 0;
            collapsedOffset = screenHeight - DensityUtils.dpToPx(FreeVPNApplication.getInstance(), COLLAPSED_LIST_HEIGHT_DP);
            detailListOffset = collapsedOffset;
            DensityUtils.setSize(mBottomPadding, ActivityUtils.getScreenWidth(getContext()),
                    detailListOffset + heightDiff);
            drawCount++;
            // drawing stays blocked until the height has been checked maxDraws times
            if (drawCount >= maxDraws) {
                mBottomArea.getViewTreeObserver().removeOnPreDrawListener(this);
                done = true;
            }
            return done;
        }
    }

    /**
     * Deferred work item: type 1 network prompt, 2 welcome dialog, 3 deferred disconnect with its
     * DisconnectEvent as payload.
     */
    public static final class PendingEvent {
        public int type;
        public Object payload;
    }

    /**
     * Owns the one dialog shown at a time; dismissCurrent closes it before a new one or on resume.
     */
    private DialogManager dialogHelper = new DialogManager();
}
