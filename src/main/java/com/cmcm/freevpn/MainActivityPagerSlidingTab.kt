/*
 * Runs the app's main screen: a three-tab pager under a tab strip, a side drawer, a title bar, and
 * overlays for loading, error prompts and a splash ad. onCreate wires the views, may start a
 * splash ad load, sets the pager adapter and calls refreshUserInfo. That call leads to
 * loadSessionData, which runs loadSessionWork on an io thread to log in, refresh user info and
 * pick a region, then calls onLoadFinished on the main thread. onLoadFinished shows prompts or
 * pending ad dialogs, refreshes the cached pages and delivers any activity result that was queued.
 * Lifecycle callbacks, new intents and activity results are forwarded to the BasePage children,
 * and handleEntryIntent turns the "entry_from" extra into a tab switch plus sticky EventBus
 * events. Splash ad progress is reported through StateTracker transitions.
 */
package com.cmcm.freevpn

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.util.SimpleArrayMap
import android.support.v4.view.GravityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.astuetz.PagerSlidingTabStrip
import com.bumptech.glide.Glide
import com.cmcm.freevpn.advertise.AdCardManager
import com.cmcm.freevpn.advertise.AdLoader
import com.cmcm.freevpn.advertise.api.AdController
import com.cmcm.freevpn.advertise.provider.AdMobRewardAdProvider
import com.cmcm.freevpn.advertise.provider.RewardAdState
import com.cmcm.freevpn.card.ad.NativeAdCard
import com.cmcm.freevpn.cloud.VpnCloudApi
import com.cmcm.freevpn.cloud.error.CloudError
import com.cmcm.freevpn.cloud.error.RetrofitException
import com.cmcm.freevpn.cloud.model.OvpnRegionList
import com.cmcm.freevpn.cloud.model.Token
import com.cmcm.freevpn.cloud.model.UserInfo
import com.cmcm.freevpn.events.AppEvent
import com.cmcm.freevpn.events.ConnectEvent
import com.cmcm.freevpn.events.DisconnectEvent
import com.cmcm.freevpn.events.ErrorPromptEvent
import com.cmcm.freevpn.events.NetworkChangeEvent
import com.cmcm.freevpn.events.OpenFeedbackEvent
import com.cmcm.freevpn.events.RegionUpdateEvent
import com.cmcm.freevpn.events.ScoreRefreshEvent
import com.cmcm.freevpn.events.WifiScanEvent
import com.cmcm.freevpn.feedback.FeedbackActivity
import com.cmcm.freevpn.notify.NotificationHelper
import com.cmcm.freevpn.pref.PrefManager
import com.cmcm.freevpn.receiver.AlarmReceiver
import com.cmcm.freevpn.region.RegionManager
import com.cmcm.freevpn.region.RegionProfile
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy
import com.cmcm.freevpn.region.state.VpnStatusNotifier
import com.cmcm.freevpn.report.EventReporter2
import com.cmcm.freevpn.analytics.ActionReport
import com.cmcm.freevpn.analytics.AdStats
import com.cmcm.freevpn.analytics.ButtonClickEvent
import com.cmcm.freevpn.analytics.ClickReport
import com.cmcm.freevpn.analytics.EntryReport
import com.cmcm.freevpn.analytics.StateReport
import com.cmcm.freevpn.analytics.WifiSecurityReport
import com.cmcm.freevpn.toast.ToastCompat
import com.cmcm.freevpn.ui.AboutActivity
import com.cmcm.freevpn.ui.AdDialogPage
import com.cmcm.freevpn.ui.BaseAppCompatActivity
import com.cmcm.freevpn.ui.ChooseInviteActivity
import com.cmcm.freevpn.ui.ConnectHistoryActivity
import com.cmcm.freevpn.ui.DialogPage
import com.cmcm.freevpn.ui.PromotionCodeActivity
import com.cmcm.freevpn.ui.ScenePullController
import com.cmcm.freevpn.ui.SettingsActivity
import com.cmcm.freevpn.ui.adapters.DrawerAdapter
import com.cmcm.freevpn.ui.adapters.DrawerItem
import com.cmcm.freevpn.ui.dialog.CheckedTitleDialog
import com.cmcm.freevpn.ui.dialog.DailyCheckInDialog
import com.cmcm.freevpn.ui.dialog.DialogPageAlter
import com.cmcm.freevpn.ui.dialog.InviteFriendsDialog
import com.cmcm.freevpn.ui.dialog.InviteResultDialog
import com.cmcm.freevpn.ui.host.PagerHostControl
import com.cmcm.freevpn.ui.view.BasePage
import com.cmcm.freevpn.ui.view.ErrorPrompt
import com.cmcm.freevpn.ui.view.ErrorPromptView
import com.cmcm.freevpn.ui.view.MainConnectionView
import com.cmcm.freevpn.ui.view.MainTaskItemView
import com.cmcm.freevpn.ui.view.MainViewPager
import com.cmcm.freevpn.ui.view.NetworkStateView
import com.cmcm.freevpn.ui.view.RevealFrameLayout
import com.cmcm.freevpn.ui.view.SplashAdView
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarBuilder
import com.cmcm.freevpn.ui.view.VPNLoadingView
import com.cmcm.freevpn.util.ActivityLauncher
import com.cmcm.freevpn.util.DailySignInHelper
import com.cmcm.freevpn.util.DateUtil
import com.cmcm.freevpn.util.DensityUtils
import com.cmcm.freevpn.util.DeviceInfo2
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.FlagUrlUtil
import com.cmcm.freevpn.util.NetworkUtil
import com.cmcm.freevpn.util.ShareUtil
import com.cmcm.freevpn.vpnservice.VpnServiceManager
import com.cmcm.freevpn.wifi.UnknownWifiNotifier
import com.cmcm.freevpn.wifi.WifiTestView
import com.cmsecurity.essential.config.RemoteConfig
import com.cmsecurity.essential.storage.PrefsStore
import com.google.android.gms.ads.reward.RewardedVideoAd

import de.greenrobot.event.EventBus

import free.vpn.usa.unlock.proxy.leopard.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own LifecycleOwner through a LifecycleRegistry that it drives by hand. It is
 * also the PagerHostControl that pages call to lock paging, show loading or switch tabs, and the
 * listener told when the scene pull view closes.
 */
class MainActivityPagerSlidingTab : BaseAppCompatActivity(), LifecycleOwner, PagerHostControl,
    ScenePullController.ScenePullListener {
    /**
     * Full-screen loading overlay. While it is visible, onBackPressed returns without finishing.
     */
    @BindView(R.id.loading_main)
    lateinit var mLoadingMain: View
    @BindView(R.id.loading_circle)
    lateinit var mLoadingCircle: VPNLoadingView
    /**
     * Shows every ErrorPrompt variant given to showErrorPrompt (system time, server failure, no
     * internet), not only the time one.
     */
    @BindView(R.id.change_date_view)
    lateinit var mErrorPromptView: ErrorPromptView
    @BindView(R.id.main_tab_strip)
    lateinit var mTabStrip: PagerSlidingTabStrip
    /**
     * setCurrentPage checks its getPagingEnabled flag, and setPagingEnabled toggles it.
     */
    @BindView(R.id.main_pager)
    lateinit var mPager: MainViewPager
    @BindView(R.id.drawer_layout)
    lateinit var mDrawerLayout: DrawerLayout
    @BindView(R.id.navigation_view)
    lateinit var mNavigationView: NavigationView
    @BindView(R.id.titleBar)
    lateinit var mTitleBar: TitleBar
    @BindView(R.id.list_slidermenu)
    lateinit var mDrawerListView: ListView
    /**
     * Splash ad overlay. Opening uses reveal(..., true) and closing uses reveal(..., false). Both
     * are aimed at the title bar's first action icon.
     */
    @BindView(R.id.splash_ad_layout)
    lateinit var mSplashAdLayout: RevealFrameLayout
    @BindView(R.id.splash_ad_view)
    lateinit var mSplashAdView: SplashAdView
    @BindView(R.id.hide_all_ui_event_view)
    lateinit var mHideAllUiView: View
    @BindView(R.id.scene_pullitem_base)
    lateinit var mScenePullBaseView: RelativeLayout
    /**
     * Registered in onResume with the current connectivity and unregistered in onPause.
     */
    @BindView(R.id.network_state_view)
    lateinit var mNetworkStateView: NetworkStateView
    /**
     * Assigned in onCreate. Later code reads it with !!, so those calls need onCreate to have run.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Starts as the stored current region. selectDefaultRegion replaces it, and it may then become
     * null. loadSessionWork reads and writes it on the io thread, and onLoadFinished reads it on
     * the main thread afterwards.
     */
    private var currentRegion: RegionProfile? = null
    /**
     * Last "entry_from" extra seen. A missing extra counts as 1.
     */
    private var entryFrom = 1
    /**
     * Set by showErrorPrompt and cleared by hideErrorPrompt. While true, showPendingAds shows no
     * dialogs.
     */
    private var errorShowing: Boolean = false
    /**
     * Lets each activity instance store the daily "report_uv_time" stamp at most once.
     */
    private var uvReported: Boolean = false
    private var resumeTime: Long = 0
    /**
     * Read from the "disconnect" and "connect" extras in onCreate and onNewIntent. While either
     * flag is set, onLoadFinished skips showPendingAds and clears them.
     */
    private var disconnectRequested: Boolean = false
    private var connectRequested: Boolean = false
    /**
     * Set from connectRequested in onLoadFinished. Only onScenePullClosed clears it. Until then,
     * every onLoadFinished skips showPendingAds.
     */
    private var pendingConnect: Boolean = false
    private var paused: Boolean = false
    /**
     * The first onResume handles the launch intent. Every later onResume reloads session data
     * instead.
     */
    private var firstResume = true
    /**
     * Shake animation of the title icon. A running one is cancelled before a new one replaces it.
     */
    private var rotateAnimator: ValueAnimator? = null
    /**
     * Only CREATED (in onCreate) and STARTED (in onStart) are marked in this class.
     */
    private lateinit var lifecycleRegistry: LifecycleRegistry
    /**
     * Both dialogs are kept so that a later showPendingAds can dismiss the old one before building
     * a new one.
     */
    private var checkInDialog: DailyCheckInDialog? = null
    private var noticeDialog: CheckedTitleDialog? = null
    private val newUserFlag = AtomicBoolean(false)
    private var scenePullController: ScenePullController? = null
    /**
     * Set when the app is entered with entry_from 2. Cleared after either dialog in showPendingAds
     * is shown. DailySignInHelper.shouldShowSignInPrompt receives its value.
     */
    private val shouldShowAd = AtomicBoolean(false)
    /**
     * Posted 1000 ms after a failed splash load. It collapses the overlay the same way
     * showSplashAd does. cancelSplashTimeout removes it.
     */
    internal var splashTimeout = Runnable {
        mSplashAdLayout.visibility = View.VISIBLE
        mSplashAdView.hideAd()
        revealSplashFromAction()
    }
    /**
     * One-second countdown subscription. onBackPressed treats a null value and a disposed one
     * alike, as "no countdown running".
     */
    internal var timerDisposable: Disposable? = null
    /**
     * Countdown length in the units of AdCardManager.getSplashShowingDuration. updateCountDown
     * shows this value minus the ticks elapsed.
     */
    internal var countDownEndTime: Long = 0
    internal var firstActionView: View? = null
    /**
     * A non-null value makes splashShown true. Each new splash load sets it back to null.
     */
    internal var splashAd: AdController? = null
    internal var drawerOpened: Boolean = false
    /**
     * Fixed at 1 in onCreate and passed to the splash view. applyAdTheme only recognises 0 and 1.
     */
    internal var themeId = 0
    /**
     * Set when the splash ad is clicked. The next onStart clears it and loads a new splash ad.
     */
    internal var resumeAdPending = false
    internal var stateTracker = StateTracker()
    /**
     * Capacity one. It holds an activity result that arrives before the pager has any children,
     * and onLoadFinished drains it.
     */
    private val pendingResults = ArrayBlockingQueue<ActivityResult>(1)
    internal var drawerAdapter: DrawerAdapter? = null
    internal lateinit var adLoader: AdCardManager
    internal lateinit var rewardAdProvider: AdMobRewardAdProvider
    internal var rewardAdLiveData: LiveData<RewardedVideoAd?>? = null
    private var introShowing: Boolean = false
    /**
     * Points at this activity after onCreate. Toasts, dialogs and network checks use it, so it
     * must not be read before then.
     */
    internal var appContext: Context? = null
    /**
     * Created in onCreate on the main thread, so posted runnables run there. Several methods use
     * it with !!.
     */
    internal var handler: Handler? = null

    /**
     * Tracks the splash ad flow as a state byte plus timestamps. reportTransition sends one
     * StateReport for a move from the current state to a target state.
     */
    internal class StateTracker {
        /**
         * Values written in this file: 1 when the splash opens at launch, 3 when it opens from the
         * title icon, 4 after an ad click.
         */
        var state: Byte = 0
        /**
         * 1 or 2, chosen by the random draw in onCreate. It is only reported while state is 3;
         * otherwise 0 is sent.
         */
        var channel: Byte = 0
        /**
         * Stamped when a splash load starts, in onCreate and in loadSplashAd.
         */
        var stateStartTime: Long = 0
        /**
         * Read only when the target is 5.
         */
        var lastIdleTime: Long = 0

        /* reports the move from the current state to the target state */
        fun reportTransition(target: Byte) {
            // Targets 2, 3 and 8 measure from stateStartTime, target 5 from lastIdleTime, and
            // other targets report 0. A start time of 0 also gives 0. For example, stateStartTime
            // set 1500 ms ago and target 2 gives 1500.
            val duration: Long = when (target.toInt()) {
                2, 3, 8 -> if (this.stateStartTime != 0L) System.currentTimeMillis() - this.stateStartTime else 0L
                5 -> if (this.lastIdleTime != 0L) System.currentTimeMillis() - this.lastIdleTime else 0L
                else -> 0L
            }
            // A negative gap, as when the clock moves backwards, is reported as 0.
            val reportDuration = if (duration >= 0L) duration else 0L
            val reportChannel = if (this.state.toInt() == 3) this.channel else 0.toByte()
            // The duration is sent as a Short, after conversion to Int.
            StateReport(this.state, target, reportChannel, reportDuration.toInt().toShort()).report()
        }

        companion object {
            private val TAG = StateTracker::class.java.simpleName
        }
    }

    inner class TimeHolder {
        var time: Long = 0
    }

    /**
     * Flags passed into loadSessionWork and back out. forceRefresh and needLogin go in; loggedIn
     * and newUser are set by the work.
     */
    private class LoadState {
        var forceRefresh: Boolean = false
        var needLogin: Boolean = false
        var loggedIn: Boolean = false
        var newUser: Boolean = false
    }

    /**
     * Holds onActivityResult's arguments until the pager has pages to receive them.
     */
    private class ActivityResult {
        var requestCode: Int = 0
        var resultCode: Int = 0
        var data: Intent? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stores the first-launch time once. A stored 0 counts as unset.
        if (PrefsStore.getInstance().getLong("gpchannel_report_dtime", 0L) == 0L) {
            PrefsStore.getInstance().putLong("gpchannel_report_dtime", System.currentTimeMillis())
        }

        super.onCreate(savedInstanceState)
        // The channel lookup runs on the thread pool, and only while no install channel has been
        // stored.
        val task = InstallChannelTask()
        if (TextUtils.isEmpty(PrefManager.getInstance().getInstallChannel())) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        setContentView(R.layout.activity_main_pager_sliding_tab)
        window.decorView.setBackgroundResource(R.drawable.splash_background)

        // The registry must be assigned before observe(this, ...): observe calls getLifecycle,
        // which reads the lateinit field and would throw if it were unset.
        val registry = LifecycleRegistry(this)
        this.lifecycleRegistry = registry
        this.rewardAdProvider = AdMobRewardAdProvider(registry)
        this.rewardAdLiveData = RewardAdState.getRewardedAdLiveData()
        // A LiveData observer is only active once the lifecycle reaches STARTED, which happens in
        // onStart. So the mTabStrip refresh never runs before ButterKnife.bind below.
        this.rewardAdLiveData!!.observe(this, Observer<RewardedVideoAd?> { ad ->
            if (ad != null) {
                this@MainActivityPagerSlidingTab.mTabStrip.refreshTabs(true)
            }
        })
        registry.markState(Lifecycle.State.CREATED)

        ButterKnife.bind(this)
        this.handler = Handler()
        // nextInt(10) returns 0 to 9, so 7 of the 10 values give channel 1 (egg icon) and 3 give
        // channel 0 (hat icon). The tracker then stores 1 or 2.
        val channel = if (Random().nextInt(10) >= 3) 1 else 0
        val icon = if (channel != 0) R.string.iconfont_icon_egg else R.string.iconfont_icon_magichat

        EventReporter2.reportAction(50.toByte())
        this.stateTracker.channel = (if (channel != 0) 1 else 2).toByte()
        val builder = TitleBarBuilder.create(this.mTitleBar).setBackgroundColor(
            resources.getColor(
                R.color.gen_primary_color
            )
        )
        val titleActionListener = View.OnClickListener {
            EventReporter2.reportAction(51.toByte())
            this@MainActivityPagerSlidingTab.showSplashFromTitle()
        }
        // The title bar may have no right action. In that case the splash cannot be opened from
        // the title.
        if (builder.rightFirstAction != null) {
            builder.rightFirstAction.visibility = View.VISIBLE
            builder.rightFirstAction.setText(icon)
            builder.rightFirstAction.setOnClickListener(titleActionListener)
        }
        builder.backButton.setText(R.string.iconfont_icon_menu)
        builder.setBackClickListener(View.OnClickListener {
            this@MainActivityPagerSlidingTab.mDrawerLayout.openDrawer(GravityCompat.START)
        }).setTitle(R.string.app_name)
        // The only effect of opening the drawer here is setting drawerOpened.
        this.mDrawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                this@MainActivityPagerSlidingTab.markDrawerOpened()
            }
        })
        if (this.mNavigationView != null) {
            val list = ArrayList<DrawerItem>()
            list.add(
                DrawerItem(
                    1,
                    getString(R.string.vpn_menu_settings),
                    R.string.iconfont_menu_settings
                )
            )
            list.add(
                DrawerItem(
                    2,
                    getString(R.string.vpn_menu_feedback),
                    R.string.iconfont_menu_feedbacks
                )
            )
            list.add(DrawerItem(3, getString(R.string.vpn_menu_rate), R.string.iconfont_menu_ratting))
            list.add(
                DrawerItem(
                    4,
                    getString(R.string.vpn_pointpage_invite_friends),
                    R.string.iconfont_menu_invite_friends
                )
            )
            list.add(
                DrawerItem(
                    5,
                    getString(R.string.vpn_invite_friends_code),
                    R.string.iconfont_menu_promote_code
                )
            )
            list.add(
                DrawerItem(
                    7,
                    getString(R.string.vpn_menu_privacy_policy),
                    R.string.iconfont_menu_privacy
                )
            )
            list.add(DrawerItem(8, getString(R.string.vpn_menu_about), R.string.iconfont_menu_about))
            // The trailing id 0 item opens nothing. The ids here must match the cases in
            // onDrawerItemSelected.
            list.add(DrawerItem(0, null, -1))

            // DrawerItemClickListener receives the activity; onDrawerItemSelected maps each id to
            // its screen.
            this.drawerAdapter = DrawerAdapter(this, list)

            this.mDrawerListView.setAdapter(this.drawerAdapter)
            this.mDrawerListView.setOnItemClickListener(DrawerItemClickListener(this))
        }
        this.themeId = 1

        // Read before the splash view is set up, so the countdown length is known before any ad
        // can arrive.
        this.countDownEndTime = AdCardManager.getSplashShowingDuration().toLong()
        this.adLoader = AdCardManager(this)
        this.mSplashAdView.setViewDelegate(object : SplashAdView.ViewDelegate {
            override fun onAdClicked() {
                this@MainActivityPagerSlidingTab.onSplashAdClicked()
            }

            override fun onAdClosed() {
                this@MainActivityPagerSlidingTab.onSplashAdClosed()
            }

            override fun onReport(action: Int) {
                EventReporter2.reportAdAction(action)
            }
        })
        this.mSplashAdView.setSplashAdListener(SplashAdCallbacks(this))
        this.mSplashAdView.setupViews()
        this.mSplashAdView.resetViews()
        // A tap anywhere on the overlay skips the ad. It hides the ad, collapses toward the title
        // icon and reports transition 6.
        this.mSplashAdLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@MainActivityPagerSlidingTab.mSplashAdView.hideAd()
                this@MainActivityPagerSlidingTab.revealSplashFromAction()
                this@MainActivityPagerSlidingTab.stateTracker.reportTransition(6.toByte())
            }
        })
        this.mSplashAdView.setTheme(this.themeId)
        // A launch splash is shown only if all of these hold: a network is available, more than
        // 180000 ms have passed since the last one, the intro has been visited, the launch carries
        // entry_from 1 (or none), no sign-in prompt is due, and the user is not VIP. For example,
        // a splash shown 120000 ms ago fails the time check, so none is shown.
        var use = false
        if (NetworkUtil.isNetworkAvailable(this)) {
            val lastShowTime = PrefManager.getInstance().getLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L)
            val isOK = System.currentTimeMillis() - lastShowTime > 180000L
            val hadVisit = PrefManager.getInstance().getBoolean("vpn_intro_visited", false)
            val isFromLauncher = intent != null && intent.getIntExtra("entry_from", 1) == 1
            val isLoad = DailySignInHelper.shouldShowSignInPrompt(shouldShowAd.get())
            if (isOK && !isLoad && hadVisit && isFromLauncher) {
                PrefManager.getInstance()
                use = !PrefManager.isVip()
            }
        }
        if (use) {
            // State 1 is set first, so this report is 1 to 1 with a zero duration. It logs the
            // opening itself.
            this.stateTracker.state = 1.toByte()
            this.stateTracker.reportTransition(1.toByte())
            this.mSplashAdLayout.visibility = View.VISIBLE
            this.mSplashAdView.mOpenAppAdBottomMain.visibility = View.VISIBLE
            // Clears any leftover timeout and countdown, and clears splashAd so splashShown stays
            // false until an ad is delivered.
            cancelSplashTimeout()
            cancelTimer()
            this.splashAd = null
            this.stateTracker.stateStartTime = System.currentTimeMillis()
            this.adLoader.loadSplashAd(
                { ad: NativeAdCard -> this@MainActivityPagerSlidingTab.onSplashAdLoaded(ad) },
                { this@MainActivityPagerSlidingTab.onSplashAdFailed() }
            )
            // The time is stored when the load starts, not when an ad appears. A failed load still
            // starts the 180000 ms wait.
            PrefManager.getInstance().put("LAST_OPEN_APP_AD_SHOW_TIME", System.currentTimeMillis())
            val logoEffect = this.mSplashAdView.mOpenAppLogoEffect
            logoEffect.finished = false
            logoEffect.state = 1
            // the logo animation starts on the next pre-draw pass
            logoEffect.startOnPreDraw { end: Boolean ->
                if (end && !this@MainActivityPagerSlidingTab.splashShown) {
                    this@MainActivityPagerSlidingTab.revealSplashFromAction()
                }
            }
        }
        this.appContext = this
        this.pagerAdapter = TabPagerAdapter(this)
        this.mPager.setAdapter(this.pagerAdapter)
        // With three pages, a limit of 2 keeps every page attached whichever page is current.
        this.mPager.setOffscreenPageLimit(2)
        this.mTabStrip.setBackgroundColor(resources.getColor(R.color.tab_bgcolor))
        this.mTabStrip.setIndicatorColor(resources.getColor(R.color.tab_indicator_selected))
        this.mTabStrip.setIndicatorHeight(5)
        this.mTabStrip.setIndicatorBgColor(resources.getColor(R.color.tab_indicator_unselected))
        this.mTabStrip.setIndicatorOnTop(true)
        this.mTabStrip.setUnderlineHeight(0)
        this.mTabStrip.setTextColor(resources.getColor(R.color.tab_text_unselected))
        this.mTabStrip.setSelectedTextColor(resources.getColor(R.color.tab_text_selected))

        // Tab clicks go through setCurrentPage, so they are ignored while paging is disabled.
        this.mTabStrip.setTabOnClickListener { position: Int ->
            this@MainActivityPagerSlidingTab.setCurrentPage(position)
        }
        this.mTabStrip.setViewPager(this.mPager)
        this.mTabStrip.setOnPageChangeListener(PageChangeListener())
        // The fully qualified name selects the package-level PageChangeListener, which takes the
        // activity, rather than the inner class of the same name used on the line above.
        this.mTabStrip.setOnPageStateListener(com.cmcm.freevpn.PageChangeListener(this))
        val intent = intent
        if (intent != null) {
            // These flags are kept until the first onLoadFinished, which decides from them whether
            // pending ad dialogs are shown.
            this.disconnectRequested = intent.getBooleanExtra("disconnect", false)
            this.connectRequested = intent.getBooleanExtra("connect", false)
        }
        // A forced refresh. When offline it shows the no-internet toast; when online it fetches
        // user info and may fetch the region list.
        refreshUserInfo(true)

        this.resumeTime = System.currentTimeMillis()
        this.currentRegion = RegionManager.getInstance().getCurrentRegion()
        // From here on, the onEvent and onEventMainThread methods receive events. onDestroy
        // unregisters them.
        EventBus.getDefault().register(this)

        // If the intro has never been visited, WelcomeActivity starts 500 ms later. introShowing
        // stops this instance from posting the launch twice.
        if (!PrefManager.getInstance().getBoolean("vpn_intro_visited", false) && !this.introShowing) {
            this.introShowing = true
            this.handler!!.postDelayed(Runnable {
                ActivityLauncher.start(this@MainActivityPagerSlidingTab, Intent(this@MainActivityPagerSlidingTab, WelcomeActivity::class.java))
            }, 500L)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mTabStrip.setTransitionGroup(true)
            this.mPager.setTransitionGroup(true)
        }
        this.scenePullController = ScenePullController(this, this.mScenePullBaseView, this)

        AlarmReceiver.scheduleImageCacheClear(this)
        if (PrefManager.getInstance().getBoolean("vpn_connect_guide", true)) {
            EventReporter2.reportAction(52.toByte())
        }
    }

    /**
     * The flag b means a forced refresh. Offline, it decides only whether a toast appears. Online,
     * it becomes forceRefresh, and a missing stored user info adds a login.
     */
    internal fun refreshUserInfo(b: Boolean) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (b) {
                ToastCompat.makeText(this, resources.getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show()
            }
        } else {
            val uinfo = PrefManager.getInstance().getUserInfo()

            val a = LoadState()
            a.forceRefresh = b
            if (uinfo == null) {
                a.needLogin = true
            }
            loadSessionData(a)
        }
    }

    private fun showLoading() {
        this.mLoadingMain.visibility = View.VISIBLE
        // A null click listener still makes the overlay clickable, so it takes the touches meant
        // for the views underneath.
        this.mLoadingMain.setOnClickListener(null)
        this.mLoadingCircle.startLoading()
    }

    private fun hideLoading() {
        this.mLoadingCircle.stopLoading()
        this.mLoadingMain.visibility = View.GONE
    }

    /**
     * This may be called from any thread; the work is moved onto the UI thread. If a prompt is
     * already visible, the new one is not applied and the first stays until hidden. The error
     * report is still sent on every call.
     */
    internal fun showErrorPrompt(errorPrompt: ErrorPrompt) {
        runOnUiThread(object : Runnable {
            override fun run() {
                this@MainActivityPagerSlidingTab.errorShowing = true

                // drop the shown and queued ad pages (alert pages stay)
                val holder = DialogPage.AdStateHolder.getInstance()
                var dismissed: DialogPage? = null
                // Pages are picked out under the holder's lock. The current page is closed only
                // after the lock is released.
                synchronized(holder.lock) {
                    val current = holder.currentPage
                    if (current != null && current is AdDialogPage && current !is DialogPageAlter) {
                        dismissed = current
                        holder.currentPage = null
                    }
                    // Decreasing i after a removal undoes the i++ below, so the page that moved
                    // into slot i is checked too. For example, [ad, ad, alert] loses both ad pages
                    // and keeps the alert page.
                    var size = holder.pendingPages.size
                    var i = 0
                    while (i < size) {
                        val page = holder.pendingPages[i]
                        if (page != null && page is AdDialogPage && page !is DialogPageAlter) {
                            holder.pendingPages.removeAt(i)
                            i--
                            size--
                        }
                        i++
                    }
                }
                val page = dismissed
                if (page != null) {
                    // close() always runs on the main thread, and is posted there when called from
                    // another looper.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        page.close()
                    } else {
                        Handler(Looper.getMainLooper()).post { page.close() }
                    }
                }

                // The prompt is filled in and raised above the other views only when it is not
                // already showing.
                if (this@MainActivityPagerSlidingTab.mErrorPromptView != null
                    && this@MainActivityPagerSlidingTab.mErrorPromptView.visibility != View.VISIBLE) {
                    this@MainActivityPagerSlidingTab.mErrorPromptView.bringToFront()
                    errorPrompt.apply(this@MainActivityPagerSlidingTab.mErrorPromptView)
                    this@MainActivityPagerSlidingTab.mErrorPromptView.visibility = View.VISIBLE
                    // Clickable with no listener, so taps on the prompt do not reach the views
                    // below.
                    this@MainActivityPagerSlidingTab.mErrorPromptView.isClickable = true
                    this@MainActivityPagerSlidingTab.mErrorPromptView.setOnClickListener(null)
                }
                EventReporter2.reportErrorPrompt(this@MainActivityPagerSlidingTab.currentRegion)
            }
        })
    }

    internal fun hideErrorPrompt() {
        runOnUiThread(object : Runnable {
            override fun run() {
                // Hides whichever prompt is showing, whatever its kind.
                this@MainActivityPagerSlidingTab.errorShowing = false
                if (this@MainActivityPagerSlidingTab.mErrorPromptView != null) {
                    this@MainActivityPagerSlidingTab.mErrorPromptView.visibility = View.GONE
                    this@MainActivityPagerSlidingTab.mErrorPromptView.isClickable = false
                }
            }
        })
    }

    /**
     * Offline, this only toasts. Online, it acts only when no error prompt is up and the intro has
     * been visited. A due sign-in prompt wins. Otherwise a pending shouldShowAd request on a day
     * already signed in shows the notice dialog. If neither applies and a check-in dialog is still
     * showing or queued, it returns without refreshing the tabs.
     */
    private fun showPendingAds() {
        if (!NetworkUtil.isNetworkAvailable(this.appContext)) {
            ToastCompat.makeText(this.appContext, this.appContext!!.resources.getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show()
        } else if (!this.errorShowing && PrefManager.getInstance().getBoolean("vpn_intro_visited", false)) {
            if (DailySignInHelper.shouldShowSignInPrompt(this.shouldShowAd.get())) {
                if (this.checkInDialog != null) {
                    this.checkInDialog!!.dismiss()
                    this.checkInDialog = null
                }
                val tabStrip = this.mTabStrip
                var i = 0
                // Hides every tab's red point before the check-in dialog opens. refreshTabs
                // recomputes them later through hasRedPoint.
                while (i < tabStrip.tabCount) {
                    val v = tabStrip.tabsContainer.getChildAt(i)
                    if (v != null) {
                        val redPoint = v.findViewById<View>(R.id.tab_red_point)
                        if (redPoint != null) {
                            redPoint.visibility = View.GONE
                        }
                    }
                    i++
                }
                // The ad is shown before the check-in dialog is built and shown.
                AdLoader.showAd(this, 1)
                this.checkInDialog = DailyCheckInDialog(this.appContext, object : DailyCheckInDialog.CheckInListener() {})
                this.checkInDialog!!.show()
                this.shouldShowAd.set(false)
                PrefManager.getInstance()
                // Records when the check-in prompt was shown, for later checks.
                PrefManager.setCheckInShowTime(System.currentTimeMillis())
                ActionReport(2.toByte(), 1.toByte()).report()
                ButtonClickEvent(2.toByte(), 1.toByte()).report()
            } else {
                if (this.shouldShowAd.get() && DailySignInHelper.isSignedInToday()) {
                    if (this.noticeDialog != null) {
                        this.noticeDialog!!.dismiss()
                        this.noticeDialog = null
                    }
                    this.noticeDialog = CheckedTitleDialog(this.appContext)
                    this.noticeDialog!!.show()
                    this.shouldShowAd.set(false)

                    ButtonClickEvent(5.toByte(), 1.toByte()).report()
                    AdStats.report(5.toByte(), 3.toByte())
                } else if (this.checkInDialog != null) {
                    val dialog = this.checkInDialog!!
                    if (dialog.isShowing() || DialogPage.AdStateHolder.getInstance().contains(dialog)) {
                        return
                    }
                }
                // Both the notice branch and the quiet branch end here, so hasRedPoint is run
                // again for every tab.
                this.mTabStrip.refreshTabs(true)
            }
        }
    }

    /**
     * The loading overlay appears only when a login is needed, and the same condition hides it.
     * loadSessionWork's blocking network calls run on the io scheduler, and the results come back
     * on the main thread.
     */
    private fun loadSessionData(a: LoadState) {
        if (a.needLogin) {
            showLoading()
        }

        Observable.just(a)
            .subscribeOn(Schedulers.io())
            .map(Function<LoadState, LoadState> { state -> this@MainActivityPagerSlidingTab.loadSessionWork(state) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<LoadState> {
                // A login made by this run marks a new user, sets the HAD_ENTER_MAIN_UI flag once
                // and posts ScoreRefreshEvent. On a forced refresh, either path checks the install
                // referrer.
                override fun onNext(result: LoadState) {
                    if (result.needLogin && result.loggedIn) {
                        if (result.newUser) {
                            this@MainActivityPagerSlidingTab.newUserFlag.set(true)
                        }
                        if (result.forceRefresh) {
                            this@MainActivityPagerSlidingTab.runInstallReferrerTask()
                        }
                        if (!PrefManager.getInstance().getBoolean("HAD_ENTER_MAIN_UI", false)) {
                            PrefManager.getInstance().put("HAD_ENTER_MAIN_UI", true)
                        }
                        EventBus.getDefault().post(ScoreRefreshEvent())
                    } else if (result.forceRefresh) {
                        this@MainActivityPagerSlidingTab.runInstallReferrerTask()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Success and failure both end in onLoadFinished, so the screen continues even
                // when every network call failed.
                override fun onComplete() {
                    if (a.needLogin) {
                        hideLoading()
                    }
                    onLoadFinished()
                }

                // Any exception from loadSessionWork, including a failed or empty blockingFirst,
                // arrives here. Only an HTTP failure whose body parses as a CloudError with detail
                // code 3 shows the system time prompt.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (e is RetrofitException) {
                        if (e.getKind() == RetrofitException.Kind.HTTP) {
                            val cloudError = e.getErrorBodyAs(CloudError::class.java)
                            if (cloudError != null) {
                                cloudError.getDetailError()
                            }
                            if (cloudError != null && cloudError.getDetailError() != null && cloudError.getDetailError().getCode().toInt() == 3) {
                                showErrorPrompt(ErrorPrompt.SystemTimePrompt())
                            }
                        }
                    }
                    if (a.needLogin) {
                        hideLoading()
                    }
                    onLoadFinished()
                }
            })
    }

    /**
     * Runs on an io thread and blocks on each network call in turn. If a needed login fails, the
     * user-info and region steps are skipped and loggedIn stays false.
     */
    private fun loadSessionWork(state: LoadState): LoadState {
        PrefManager.getInstance().getUserInfo()
        if (state.needLogin) {
            val loginObservable = VpnCloudApi.getInstance().loginWithUuid(DeviceInfo2.getUuid(FreeVPNApplication.getInstance()))
            // A successful login stores the user info, its fetch time and a Token built from the
            // access and refresh tokens, and applies the total quota.
            if (loginObservable != null) {
                val loginInfo = loginObservable.blockingFirst()
                if (loginInfo != null) {
                    PrefManager.getInstance().saveUserInfo(loginInfo.getUserInfo())
                    PrefManager.getInstance().put("cmvpn_main_acty_get_userinfo_time", System.currentTimeMillis())
                    val userInfo = loginInfo.getUserInfo()
                    val token = Token()
                    token.setToken(loginInfo.getToken())
                    token.setRefreshToken(loginInfo.getRefreshToken())
                    PrefManager.getInstance().saveToken(token)
                    state.loggedIn = true
                    if (loginInfo.getNewUser()) {
                        state.newUser = true
                    }
                    if (userInfo != null) {
                        PlanAwareVpnProxy.getInstance().setTotalQuota(userInfo.getTotalQuota())
                    }
                }
            }
        }
        // User info is refreshed only when no login was needed or the login just succeeded.
        if (!state.needLogin || state.loggedIn) {
            // user info is refreshed on a forced refresh or once per day
            if (state.forceRefresh || DateUtil.isDifferentDay(
                    Date(PrefManager.getInstance().getLong("cmvpn_main_acty_get_userinfo_time", 0L)),
                    Date(System.currentTimeMillis())
                )
            ) {
                val userInfoObservable = VpnCloudApi.getInstance().getUserInfo()
                if (userInfoObservable != null) {
                    val userInfo = userInfoObservable.blockingFirst()
                    if (userInfo != null) {
                        PrefManager.getInstance().saveUserInfo(userInfo)
                        PrefManager.getInstance().put("cmvpn_main_acty_get_userinfo_time", System.currentTimeMillis())
                        PlanAwareVpnProxy.getInstance().setTotalQuota(userInfo.getTotalQuota())
                    }
                }
            }
            // Regions are first loaded from the cache, so hasRegions below reflects the stored
            // list.
            RegionManager.getInstance().loadFromCache()
            val prefs = PrefManager.getInstance()
            val hours = RemoteConfig.getInt("cm_vpn", "get_region_list_hours", 12)
            // The list is stale once its age reaches the remote "get_region_list_hours" value
            // (default 12) times 3600000 ms. For example, with 12 hours and a list fetched 13
            // hours ago, it is stale.
            val expired = System.currentTimeMillis() - prefs.getLong("GET_REGION_LIST_TS", 0L) >= 3600000L * hours
            // The cached list is used unless the refresh is forced and the list is stale, or there
            // are no cached regions. A stale list without a forced refresh is still used.
            if (!(state.forceRefresh && expired) && RegionManager.getInstance().hasRegions()) {
                RegionManager.getInstance().sortRegions()
                val region = this.currentRegion
                // The current region is kept if it still exists in the list, and only a forced
                // refresh resends its server address. Otherwise the recommended region replaces
                // it.
                if (region != null && !TextUtils.isEmpty(region.id)
                    && RegionManager.getInstance().getRegionById(region.id) != null) {
                    if (state.forceRefresh) {
                        VpnServiceManager.getInstance().setServerAddress(region.id, region.getBlockedQuota())
                    }
                } else {
                    selectDefaultRegion()
                }
            } else {
                val list = VpnCloudApi.getInstance().getRegionList().blockingFirst() as OvpnRegionList?
                if (list != null) {
                    PrefManager.getInstance().saveRegionList(list)
                    // The fetch day and timestamp are recorded only for a non-empty list, so an
                    // empty reply leaves the list stale.
                    if (list.getRegion() != null && list.getRegion().size > 0) {
                        val regionPrefs = PrefManager.getInstance()
                        val today = PrefManager.formatDay(Calendar.getInstance())
                        val currentTimeMillis = System.currentTimeMillis()
                        regionPrefs.putString("HAD_GET_REGION_LIST_TODAY", today)
                        regionPrefs.put("GET_REGION_LIST_TS", currentTimeMillis)
                    }
                    RegionManager.getInstance().updateRegions(list, true)
                    val region = this.currentRegion
                    if (region != null && RegionManager.getInstance().getRegionById(region.id) != null) {
                        if (state.forceRefresh) {
                            VpnServiceManager.getInstance().setServerAddress(region.id, region.getBlockedQuota())
                        }
                    } else {
                        selectDefaultRegion()
                    }
                } else {
                    // With no list from the server, the stored list is used.
                    RegionManager.getInstance().loadFromCache()
                }
                // Sorting and the updated RegionUpdateEvent happen whether or not the server
                // returned a list.
                RegionManager.getInstance().sortRegions()
                val updateEvent = RegionUpdateEvent()
                updateEvent.updated = true
                EventBus.getDefault().post(updateEvent)
            }
        }
        return state
    }

    /**
     * If there is no recommended region, currentRegion becomes null and nothing else changes.
     */
    private fun selectDefaultRegion() {
        this.currentRegion = RegionManager.getInstance().getRecommendedRegion()
        if (this.currentRegion != null) {
            RegionManager.getInstance().setCurrentRegion(this.currentRegion)
            VpnStatusNotifier.getInstance()
            VpnStatusNotifier.requestStatus()
        }
    }

    private fun runInstallReferrerTask() {
        val utmContent = PrefManager.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", "")
        // An empty stored utm content skips the check. A success marks the install as invited; a
        // refused code is cleared.
        if (!TextUtils.isEmpty(utmContent) && NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            // Both consumers receive the activity and run on the main thread.
            VpnCloudApi.getInstance().validateInviteCode(utmContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InstallReferrerConsumer(this), ReferrerErrorConsumer(this))
        }
    }

    /**
     * Runs on the main thread after every session load, whether it succeeded or failed.
     */
    private fun onLoadFinished() {
        // The retry button hides the prompt and reloads without the offline toast; a new failure
        // shows it again.
        if (PrefManager.getInstance().getUserInfo() == null) {
            // A server failure prompt appears whenever no user info is stored after the load.
            showErrorPrompt(ErrorPrompt.ServerFailPrompt(View.OnClickListener {
                this@MainActivityPagerSlidingTab.hideErrorPrompt()
                this@MainActivityPagerSlidingTab.refreshUserInfo(false)
            }))
        }
        EventReporter2.reportRegion(this.currentRegion)
        // With no connect or disconnect request, pending ad dialogs are shown. Otherwise the
        // requests are cleared and a connect request becomes pendingConnect. For example, a launch
        // with connect=true skips the dialogs on this load and on every later load until the scene
        // pull view closes.
        if (!this.disconnectRequested && !this.connectRequested && !this.pendingConnect) {
            showPendingAds()
        } else {
            this.disconnectRequested = false
            if (this.connectRequested) {
                this.pendingConnect = true
            }
            this.connectRequested = false
        }
        PlanAwareVpnProxy.getInstance().setTotalQuota(PlanAwareVpnProxy.getInstance().getTotalQuota())
        val userInfo: UserInfo? = PrefManager.getInstance().getUserInfo()
        // The invite result dialog appears only when both the invited count and the gained amount
        // are nonzero.
        if (userInfo != null && userInfo.getInvitedUser().toInt() != 0 && userInfo.getInvitedUserGained().toInt() != 0) {
            InviteFriendsDialog(this.appContext, userInfo.getInvitedUser(), userInfo.getInvitedUserGained()).show()
            ActionReport(3.toByte(), 1.toByte()).report()
        }

        if (!isFinishing) {
            val list = ArrayList<RegionProfile>()
            if (RegionManager.getInstance().hasRegions()) {
                list.addAll(RegionManager.getInstance().regions)
                list.size
                // Each region's flag image is preloaded at flag size through the application
                // context, so the loads are not tied to this activity.
                for (regionProfile in list) {
                    val url = FlagUrlUtil.buildUrl(regionProfile.phoneCountryCode, regionProfile.isoCode)
                    Glide.with(FreeVPNApplication.getInstance()).load(url).preload(DisplayUtils.getFlagSize()
                        .toInt(), DisplayUtils.getFlagSize().toInt())
                }
            }
        }
        // The cached pages cancel and then resume their refresh, so they redraw with the new
        // session data.
        cancelRefreshOfPages()
        resumePages()
        // Delivers the one result stored by onActivityResult while the pager had no children.
        if (this.pendingResults.size > 0) {
            val activityResult = this.pendingResults.poll()
            if (activityResult != null) {
                dispatchActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data)
            }
        }
    }

    internal fun markDrawerOpened(): Boolean {
        this.drawerOpened = true
        return true
    }

    /**
     * The countdown starts only after an ad has been delivered.
     */
    private fun onSplashAdLoaded(ad: NativeAdCard) {
        SplashAdReadyConsumer(this).accept(ad.ad)
        EventReporter2.reportAdShown()
        startCountDown()
    }

    private fun onSplashAdClicked() {
        // The transition is reported from the old state before state becomes 4.
        this.stateTracker.reportTransition(4.toByte())
        this.stateTracker.state = 4.toByte()
        this.mSplashAdView.hideCountDown()
        // The next onStart, after returning from wherever the click led, loads a new splash ad.
        this.resumeAdPending = true
    }

    private fun onSplashAdFailed() {
        // The pending timeout is replaced, so a second failure moves the collapse to 1000 ms after
        // it.
        this.stateTracker.reportTransition(7.toByte())
        cancelSplashTimeout()
        if (this.handler != null) {
            this.handler!!.postDelayed(this.splashTimeout, 1000L)
        }
    }

    /**
     * Releases the loaded cards, stops the timeout and countdown, and then collapses the overlay
     * through showSplashAd.
     */
    private fun onSplashAdClosed() {
        this.adLoader.releaseLoadedCards()
        this.stateTracker.reportTransition(4.toByte())
        cancelSplashTimeout()
        cancelTimer()
        this.mSplashAdView.hideAd()
        showSplashAd()
    }

    /**
     * Shows the end value minus elapsed ticks, never below zero, formatted with an English locale.
     * For example, an end of 5 after 3 ticks shows "2", and after 7 ticks shows "0".
     */
    internal fun updateCountDown(elapsed: Long) {
        val text = String.format(Locale.ENGLISH, "%01d", Math.max(0L, this.countDownEndTime - elapsed))
        this.mSplashAdView.setCountDownText(text)
    }

    /**
     * If the ad has no container view, nothing changes and the ad is not marked active.
     */
    internal fun showNativeAd(ad: NativeAdCard) {
        val adView = ad.adContainerView
        if (adView != null) {
            val splashAdView = this.mSplashAdView
            splashAdView.mAdContainer.visibility = View.VISIBLE
            splashAdView.mAdContainer.removeAllViews()
            splashAdView.mAdContainer.addView(adView)
            ad.active = true
        }
    }

    /**
     * Only themes 0 and 1 set a title color. Any other value leaves the ad's color as it was.
     */
    internal fun applyAdTheme(ad: NativeAdCard, theme: Int) {
        if (theme == 0) {
            ad.setTitleColor(-13421773)
        } else if (theme == 1) {
            ad.setTitleColor(-1)
        }
    }

    /**
     * Opened from the title icon. State 3 is set before the report, so the report goes from 3 to 1
     * while stateStartTime still holds the previous value.
     */
    private fun showSplashFromTitle() {
        this.stateTracker.state = 3.toByte()
        this.stateTracker.reportTransition(1.toByte())
        val revealLayout = this.mSplashAdLayout
        // A reveal still running is cancelled, so the new expansion does not race a collapse.
        if (revealLayout.revealAnimator != null && revealLayout.revealAnimator.isStarted()) {
            revealLayout.revealAnimator.cancel()
        }
        revealLayout.isRevealing = false
        this.mSplashAdLayout.visibility = View.VISIBLE
        this.mSplashAdView.mAdContainer.removeAllViews()
        this.mSplashAdView.hideCountDown()
        this.mSplashAdView.mOpenAppAdBottomMain.visibility = View.INVISIBLE
        // The overlay shows a loading state with an empty container until onSplashAdLoaded fills
        // it.
        this.mSplashAdView.showLoadingState()
        loadSplashAd()
        this.firstActionView = findViewById(R.id.common_title_bar_right_first_action_item)
        if (this.firstActionView != null) {
            // The reveal is centred on the icon, measured from a point 25 dp above it and clamped
            // at 0. For example, an icon at (600, 100) sized 96x96, with 25 dp equal to 75 px,
            // gives a centre of (648, 73). An icon that is missing or not yet laid out falls back
            // to (-1, -1).
            if (this.firstActionView!!.getLeft() >= 0 && this.firstActionView!!.getTop() >= 0 && this.firstActionView!!.getWidth() > 0 && this.firstActionView!!.getHeight() > 0) {
                val loc = IntArray(2)
                this.firstActionView!!.getLocationOnScreen(loc)
                val x = loc[0]
                val y = Math.max(loc[1] - DensityUtils.dp2px(this, 25.0f), 0)
                this.mSplashAdLayout.reveal(x + this.firstActionView!!.getWidth() / 2, y + this.firstActionView!!.getHeight() / 2, true)
            } else {
                this.mSplashAdLayout.reveal(-1, -1, true)
            }
        } else {
            this.mSplashAdLayout.reveal(-1, -1, true)
        }
    }

    /**
     * Any earlier countdown is disposed first, so only one runs. Observable.interval emits 0, 1,
     * 2, and so on, so the map makes the first value 1, delivered one second in.
     */
    private fun startCountDown() {
        cancelTimer()
        this.timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .map(Function<Long, Long> { tick -> tick + 1 })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CountdownConsumer(this))
    }

    /**
     * The intent is not stored with setIntent, so getIntent still returns the launch intent. The
     * intent is also passed to every BasePage child.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            this.disconnectRequested = intent.getBooleanExtra("disconnect", false)
            this.connectRequested = intent.getBooleanExtra("connect", false)
        }
        handleEntryIntent(intent, false)
        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v != null && v is BasePage) {
                v.dispatchNewIntent(intent)
            }
            i++
        }
    }

    override fun onPause() {
        super.onPause()
        this.paused = true

        this.mNetworkStateView.unregister(this)

        // The first pause of this instance at least 86400000 ms (24 h) after the stored time
        // records the current time.
        if (!this.uvReported) {
            val time = System.currentTimeMillis()
            if (time - PrefManager.getInstance().getLong("report_uv_time", 0L) >= 86400000L) {
                PrefManager.getInstance().put("report_uv_time", time)
                this.uvReported = true
            }
        }
        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v != null && v is BasePage) {
                // A page's onResume hook is the leaving one (it stops its timers and animations)
                // and onPause the returning one, which show() also runs on a first show.
                v.resume()
            }
            i++
        }
        // The rewarded ad, if any, is paused along with the activity and resumed in onResume.
        val rewardAd = this.rewardAdProvider.rewardedAd
        if (rewardAd != null) {
            rewardAd.pause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        this.paused = false
        VpnStatusNotifier.getInstance()
        // State is refreshed each time the screen returns.
        VpnServiceManager.getInstance().refreshState()
        val isConnected = NetworkUtil.isNetworkAvailable(this)
        this.mNetworkStateView.register(this, isConnected)
        // Offline, the no-internet prompt offers the Wi-Fi settings. Online, whatever prompt is
        // showing is hidden, including server or time prompts.
        if (!isConnected) {
            showErrorPrompt(ErrorPrompt.NoInternetPrompt(View.OnClickListener { ActivityLauncher.start(this@MainActivityPagerSlidingTab, Intent("android.settings.WIFI_SETTINGS")) }))
        } else {
            hideErrorPrompt()
        }
        if (!this.firstResume) {
            refreshUserInfo(false)
        } else if (intent != null) {
            // Only the first resume handles the launch intent, with fromResume true. onNewIntent
            // handles later intents with false.
            handleEntryIntent(intent, true)
        }

        this.firstResume = false

        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v != null && v is BasePage) {
                v.pause()
            }
            i++
        }
        UnknownWifiNotifier.getInstance()
        // Checks for an unknown Wi-Fi network on every resume.
        UnknownWifiNotifier.getInstance().check()
        val rewardAd = this.rewardAdProvider.rewardedAd
        if (rewardAd != null) {
            rewardAd.resume(this)
        }
    }

    public override fun onStop() {
        super.onStop()
        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v != null && v is BasePage) {
                // Only pages that have been inflated receive onPageStop.
                if (v.inflated) {
                    v.onPageStop()
                }
            }
            i++
        }

        // onStart sets the flag back to false, so it is true only while the activity is stopped.
        setEntryFlag(true)
    }

    /**
     * Pages are destroyed and the event bus is released before super.onDestroy. After it, the
     * scene pull controller's references are cleared, the ad dialog pages are dropped, and timers
     * and ad loads are stopped.
     */
    override fun onDestroy() {
        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v != null && v is BasePage) {
                v.destroy()
            }
            i++
        }

        EventBus.getDefault().unregister(this)
        AdLoader.clearAdCache()
        super.onDestroy()

        // The !! assumes onCreate got as far as creating the controller.
        val controller = this.scenePullController!!
        controller.listener = null
        controller.baseView = null
        if (controller.pullView != null) {
            controller.pullView.setOnClickListener(null)
        }
        controller.pullView = null
        controller.context = null
        this.scenePullController = null

        val holder = DialogPage.AdStateHolder.getInstance()
        var current: DialogPage? = null
        synchronized(holder.lock) {
            current = holder.currentPage
            holder.currentPage = null
            // JVM monitors are reentrant, so taking holder.lock a second time here does not block.
            synchronized(holder.lock) {
                holder.pendingPages.clear()
            }
        }
        val page = current
        if (page != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                page.close()
            } else {
                Handler(Looper.getMainLooper()).post { page.close() }
            }
        }
        cancelTimer()
        cancelSplashTimeout()
        this.adLoader.cancelLoad()
        this.adLoader.destroy()
    }

    /**
     * Request 4002 with RESULT_OK switches to the first tab, and request 1 shows the score ad. The
     * result is then offered to the pages in child order until one returns true.
     */
    private fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4002 && resultCode == Activity.RESULT_OK) {
            setCurrentPage(0)
        } else if (requestCode == 1) {
            DailySignInHelper.showGetScoreAd(this.appContext, 1)
        }

        var i = 0
        while (i < this.mPager.childCount) {
            val v = this.mPager.getChildAt(i)
            if (v is BasePage && v.onPageActivityResult(requestCode, resultCode, data)) {
                break
            }
            i++
        }
    }

    /**
     * With no pages yet, the result is queued for onLoadFinished. The queue is cleared first, so
     * only the newest result is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.mPager.childCount == 0) {
            val b = ActivityResult()
            b.requestCode = requestCode
            b.resultCode = resultCode
            b.data = data
            this.pendingResults.clear()
            this.pendingResults.add(b)
        } else {
            dispatchActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()

        // Marking STARTED activates the reward ad observer registered in onCreate.
        this.lifecycleRegistry.markState(Lifecycle.State.STARTED)
        if (this.resumeAdPending) {
            this.resumeAdPending = false
            loadSplashAd()
        }
        setEntryFlag(false)
    }

    /**
     * The back press is ignored while a countdown runs or the logo animation plays, because
     * handled stays true. After that, the splash overlay, the current page, the loading overlay
     * and the drawer each get a chance to consume it, in that order. Only then does the activity
     * close.
     */
    override fun onBackPressed() {
        if (!this.isFinishing) {
            var handled = true

            // Once no countdown or logo animation is running, a visible overlay that is not
            // mid-reveal is closed and reported as transition 6. Otherwise the press falls
            // through.
            if ((this.timerDisposable == null || this.timerDisposable!!.isDisposed) && !this.mSplashAdView.mOpenAppLogoEffect.isAnimating) {
                if (this.mSplashAdLayout != null && this.mSplashAdLayout.visibility == View.VISIBLE && !this.mSplashAdLayout.isRevealing) {
                    this.mSplashAdView.hideAd()
                    revealSplashFromAction()
                    this.stateTracker.reportTransition(6.toByte())
                } else {
                    handled = false
                }
            }

            if (!handled) {
                var i = 0
                while (i < this.mPager.childCount) {
                    val v = this.mPager.getChildAt(i)
                    if (v != null && v is BasePage) {
                        // If the current page can go back, it has handled the press. If it cannot,
                        // the loop stops and the next checks run.
                        if (v.index == this.mPager.currentItem) {
                            if (!v.canGoBack()) {
                                break
                            }
                            return
                        }
                    }
                    i++
                }
                if (this.mLoadingMain != null && this.mLoadingMain.visibility == View.VISIBLE) {
                    return
                }
                if (this.mDrawerLayout != null && this.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    this.mDrawerLayout.closeDrawers()
                    return
                }
                // Exceptions from the default back handling are ignored.
                try {
                    super.onBackPressed()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun getFitsSystemWindowIds(): IntArray {
        return intArrayOf(R.id.frame_layout)
    }

    /**
     * EventBus delivers onEvent on the posting thread. showLoading and hideLoading touch views
     * directly, so they need a main-thread poster. showErrorPrompt moves itself to the UI thread.
     */
    fun onEvent(event: AppEvent) {
        when (event.name) {
            "event_show_loading_anim" -> showLoading()
            "event_dismiss_loading_anim" -> hideLoading()
            "event_show_date_invalid_screen" -> showErrorPrompt(ErrorPrompt.SystemTimePrompt())
        }
    }

    internal fun setEntryFlag(isDefault: Boolean) {
        PrefManager.getInstance()
        PrefManager.setEntryFlag(isDefault)
    }

    /**
     * Values of 100 and above only choose a tab: 101 to 104 and 105 pick tab 2, 106 and 109 pick
     * tab 0, and 107 picks tab 1 and starts a Wi-Fi scan. Other values of 100 and above do
     * nothing. Lower values are reported (except 50) and are acted on only when no dialog pages
     * are held, except 5, which always is.
     */
    private fun handleEntryIntent(intent: Intent?, fromResume: Boolean) {
        if (intent != null) {
            this.entryFrom = intent.getIntExtra("entry_from", 1)
            if (this.entryFrom >= 100) {
                if (this.entryFrom != 101 && this.entryFrom != 102 && this.entryFrom != 103 && this.entryFrom != 104) {
                    if (this.entryFrom != 106 && this.entryFrom != 109) {
                        if (this.entryFrom == 105) {
                            setCurrentPage(2)
                        } else if (this.entryFrom == 107) {
                            setCurrentPage(1)
                            val scanEvent = WifiScanEvent("event_start_wifi_scan")
                            // Sticky posts keep the latest event of each type, so a page that
                            // registers later still receives it.
                            EventBus.getDefault().postSticky(scanEvent)
                        }
                    } else {
                        setCurrentPage(0)
                    }
                } else {
                    setCurrentPage(2)
                }
            } else {
                if (this.entryFrom != 50) {
                    EntryReport(this.entryFrom).report()
                }
                if (!DialogPage.AdStateHolder.getInstance().hasPages() || this.entryFrom == 5) {
                    // 4 and 2 only pick a tab, and 2 also requests the pending ad dialog. 8 and 9
                    // connect and set the "enter_from_cms" flag. 50 connects after the intro. 3
                    // handles an unsafe Wi-Fi notice. 5 disconnects. 10 and 13 pick tab 2. 11 and
                    // 12 connect with the notification's report source.
                    if (this.entryFrom == 4) {
                        setCurrentPage(0)
                        ClickReport(4.toByte()).report()
                    } else if (this.entryFrom == 2) {
                        this.shouldShowAd.set(true)
                        setCurrentPage(2)
                        ClickReport(2.toByte()).report()
                    } else if (this.entryFrom != 8 && this.entryFrom != 9) {
                        if (this.entryFrom == 50) {
                            // Before the intro has been visited, entry 50 does nothing.
                            if (PrefManager.getInstance().getBoolean("vpn_intro_visited", false)) {
                                setCurrentPage(0)
                                val connect = intent.getBooleanExtra("connect", true)
                                val connectEvent = ConnectEvent()
                                connectEvent.senderHash = hashCode()
                                connectEvent.entryFrom = this.entryFrom
                                connectEvent.connect = connect
                                EventBus.getDefault().postSticky(connectEvent)
                            }
                        } else if (this.entryFrom == 3) {
                            val hasPassword = intent.getBooleanExtra("wifi_has_pass", false)
                            if (PrefManager.getInstance().getBoolean("vpn_intro_visited", false)) {
                                // When the network has no password and the remote flag turns off
                                // connecting for unsafe Wi-Fi, a scan starts on tab 1. Otherwise a
                                // connect event is sent, with its source taken from the
                                // "connectSource" extra (default 0).
                                if (!hasPassword && !RemoteConfig.getBoolean("cm_vpn_notification",
                                        "connect_vpn_for_unsafe_wifi", true)) {
                                    setCurrentPage(1)
                                    val scanEvent = WifiScanEvent("event_start_wifi_scan")
                                    scanEvent.source = 7
                                    EventBus.getDefault().postSticky(scanEvent)
                                    WifiSecurityReport(7.toByte(), false, 0.toByte(), 0, 0.toShort(), 0, 0, 0).report()
                                    ClickReport(7.toByte()).report()
                                } else {
                                    setCurrentPage(0)
                                    val connect = intent.getBooleanExtra("connect", true)
                                    val connectSource = intent.getIntExtra("connectSource", 0)
                                    val connectEvent = ConnectEvent()
                                    connectEvent.entryFrom = this.entryFrom
                                    connectEvent.source = if (hasPassword) 9 else 17
                                    connectEvent.source = connectSource
                                    connectEvent.connect = connect
                                    PrefManager.getInstance().put("wifi_test_card_pull_by_vpn", true)
                                    EventBus.getDefault().postSticky(connectEvent)
                                    if (hasPassword) {
                                        ClickReport(8.toByte()).report()
                                    } else {
                                        WifiSecurityReport(7.toByte(), false, 0.toByte(), 0, 0.toShort(), 0, 0, 0).report()
                                        ClickReport(7.toByte()).report()
                                    }
                                }
                            }
                        } else if (this.entryFrom == 5) {
                            setCurrentPage(0)
                            val disconnect = intent.getBooleanExtra("disconnect", false)
                            val disconnectEvent = DisconnectEvent()
                            // fromResume tells the receiver whether this came from the first
                            // onResume or from onNewIntent.
                            disconnectEvent.fromResume = fromResume
                            disconnectEvent.disconnect = disconnect
                            if (disconnect) {
                                ClickReport(12.toByte()).report()
                            } else {
                                ClickReport(12.toByte()).report()
                            }
                            EventBus.getDefault().postSticky(disconnectEvent)
                        } else if (this.entryFrom == 10) {
                            setCurrentPage(2)
                        } else if (this.entryFrom != 11 && this.entryFrom != 12) {
                            if (this.entryFrom == 13) {
                                setCurrentPage(2)
                                ClickReport(15.toByte()).report()
                            }
                        } else {
                            NotificationHelper.getInstance()
                            val source = NotificationHelper.getReportSource()
                            ClickReport(source).report()
                            setCurrentPage(0)
                            val connect = intent.getBooleanExtra("connect", true)
                            val connectEvent = ConnectEvent()
                            connectEvent.entryFrom = this.entryFrom
                            connectEvent.connect = connect
                            EventBus.getDefault().postSticky(connectEvent)
                        }
                    } else {
                        setCurrentPage(0)
                        PrefManager.getInstance().put("enter_from_cms", true)
                        val connect = intent.getBooleanExtra("connect", true)
                        val connectEvent = ConnectEvent()
                        connectEvent.entryFrom = this.entryFrom
                        connectEvent.connect = connect
                        EventBus.getDefault().postSticky(connectEvent)
                    }
                }
            }
        }
    }

    /**
     * The ids match the DrawerItem ids built in onCreate. Id 0 has no case and does nothing.
     */
    internal fun onDrawerItemSelected(tab: MainActivityPagerSlidingTab, id: Int) {
        when (id) {
            1 -> {
                val intent = Intent()
                intent.setClass(tab, SettingsActivity::class.java)
                ActivityLauncher.start(tab, intent)
            }
            2 -> FeedbackActivity.launch(tab)
            3 -> ShareUtil.openMarket(FreeVPNApplication.getInstance().getBaseContext(), "free.vpn.usa.unlock.proxy.leopard")
            4 -> {
                val intent = Intent()
                intent.setClass(tab, ChooseInviteActivity::class.java)
                ActivityLauncher.start(tab, intent)
            }
            // For an install that came from a referrer code, the invite result dialog replaces the
            // promotion code screen.
            5 -> if (!PrefManager.getInstance().getBoolean("INSTALL_FROM_UTM_CONTENT", false)) {
                val intent = Intent()
                intent.setClass(tab, PromotionCodeActivity::class.java)
                ActivityLauncher.start(tab, intent)
            } else {
                InviteResultDialog(tab, 2).show()
            }
            7 -> {
                val intent = Intent("android.intent.action.VIEW")
                intent.setData(Uri.parse(AboutActivity.getPrivacyPolicyUrl()))
                // The intent starts from the application context, so it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityLauncher.start(FreeVPNApplication.getInstance(), intent)
            }
            8 -> {
                val intent = Intent()
                intent.setClass(tab, AboutActivity::class.java)
                ActivityLauncher.start(tab, intent)
            }
            9 -> {
                ActivityLauncher.start(tab, Intent(tab, ConnectHistoryActivity::class.java))
            }
        }
    }

    /**
     * onEventMainThread handlers always run on the main thread, whoever posts the event.
     */
    fun onEventMainThread(event: OpenFeedbackEvent) {
        FeedbackActivity.launch(this)
    }

    fun onEventMainThread(event: ErrorPromptEvent) {
        showErrorPrompt(event.prompt)
    }

    /**
     * Reconnecting hides the prompt, shows the title icon and reloads without forcing. A network
     * type of 17 on API 21 and above, or a skipRefresh event, suppresses the reload.
     */
    fun onEventMainThread(networkChangeEvent: NetworkChangeEvent) {
        val isConnected = NetworkUtil.isNetworkAvailable(this)
        if (isConnected) {
            hideErrorPrompt()
            setTitleActionVisible(true)
            val a = LoadState()
            a.forceRefresh = false
            if (PrefManager.getInstance().getUserInfo() == null) {
                a.needLogin = true
            }
            var manual = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manual = networkChangeEvent.networkType == 17
            }
            if (!manual && !networkChangeEvent.skipRefresh) {
                loadSessionData(a)
            }
        } else {
            // Losing the network shows the no-internet prompt and hides the title icon, which also
            // blocks opening the splash from the title.
            showErrorPrompt(ErrorPrompt.NoInternetPrompt(View.OnClickListener { ActivityLauncher.start(this@MainActivityPagerSlidingTab, Intent("android.settings.WIFI_SETTINGS")) }))
            setTitleActionVisible(false)
        }
    }

    /**
     * GONE gives the icon zero size, so a reveal aimed at it falls back to (-1, -1) and the shake
     * is skipped.
     */
    private fun setTitleActionVisible(visible: Boolean) {
        this.mTitleBar.firstActionView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only the page currently shown may lock or unlock swiping and the tab strip. Calls from other
     * pages are ignored.
     */
    override fun setPagingEnabled(pagingEnabled: Boolean, index: Int) {
        if (isCurrentPage(index)) {
            this.mPager.setPagingEnabled(pagingEnabled)
            this.mTabStrip.setEnabled(pagingEnabled)
        }
    }

    override fun isCurrentPage(index: Int): Boolean {
        return this.mPager != null && index == this.mPager.currentItem
    }

    /**
     * A page that is not current cannot show or hide the shared loading overlay.
     */
    override fun showPageLoading(showLoading: Boolean, index: Int) {
        if (this.mPager.currentItem == index) {
            if (showLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    /**
     * Requests are dropped while paging is disabled, and exceptions from setCurrentItem are
     * ignored.
     */
    override fun setCurrentPage(index: Int) {
        if (this.mPager != null && index <= this.pagerAdapter!!.count && this.mPager.getPagingEnabled()) {
            try {
                this.mPager.setCurrentItem(index)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Consumes pendingConnect. The pending dialogs are shown only in the foreground and online;
     * otherwise the flag is still cleared and they wait for the next load.
     */
    override fun onScenePullClosed() {
        if (this.pendingConnect) {
            this.pendingConnect = false
            if (!this.paused && NetworkUtil.isNetworkAvailable(this.appContext)) {
                showPendingAds()
            }
        }
    }

    /**
     * getCachedView returns null for positions that were never instantiated, so only existing
     * pages are touched.
     */
    private fun cancelRefreshOfPages() {
        for (i in 0..3) {
            val tabPage = this.pagerAdapter!!.getCachedView(i)
            if (tabPage != null) {
                (tabPage as BasePage).cancelRefresh()
            }
        }
    }

    private fun resumePages() {
        for (i in 0..3) {
            val tabPage = this.pagerAdapter!!.getCachedView(i)
            if (tabPage != null) {
                (tabPage as BasePage).resumeRefresh()
            }
        }
    }

    /**
     * An IllegalArgumentException from the default handling is ignored and the event is reported
     * as consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var b = true
        try {
            b = super.onTouchEvent(event)
        } catch (e: IllegalArgumentException) {
        }

        return b
    }

    internal fun cancelSplashTimeout() {
        if (this.handler != null) {
            this.handler!!.removeCallbacks(this.splashTimeout)
        }
    }

    /**
     * Collapses the overlay toward the title icon, using the same centre rule as
     * showSplashFromTitle. The shake starts 300 ms later.
     */
    private fun revealSplashFromAction() {
        this.firstActionView = findViewById(R.id.common_title_bar_right_first_action_item)
        if (this.firstActionView != null) {
            if (this.firstActionView!!.getLeft() >= 0 && this.firstActionView!!.getTop() >= 0 && this.firstActionView!!.getWidth() > 0 && this.firstActionView!!.getHeight() > 0) {
                val loc = IntArray(2)
                this.firstActionView!!.getLocationOnScreen(loc)
                var x = loc[0]
                var y = Math.max(loc[1] - DensityUtils.dp2px(this, 25.0f), 0)
                x += this.firstActionView!!.getWidth() / 2
                y += this.firstActionView!!.getHeight() / 2
                this.mSplashAdLayout.reveal(x, y, false)
            } else {
                this.mSplashAdLayout.reveal(-1, -1, false)
            }
        } else {
            this.mSplashAdLayout.reveal(-1, -1, false)
        }
        // shake the title action icon once the splash has collapsed into it
        this.handler!!.postDelayed(object : Runnable {
            override fun run() {
                if (this@MainActivityPagerSlidingTab.firstActionView != null && this@MainActivityPagerSlidingTab.firstActionView!!.getVisibility() == View.VISIBLE) {
                    if (this@MainActivityPagerSlidingTab.rotateAnimator != null && this@MainActivityPagerSlidingTab.rotateAnimator!!.isRunning()) {
                        this@MainActivityPagerSlidingTab.rotateAnimator!!.cancel()
                    }
                    // The animation runs linearly from 0 to 1 over 350 ms. CycleInterpolator(1)
                    // turns this into one sine cycle, so the rotation goes 0, +30, 0, -30, 0
                    // degrees. For example, 0.25 gives +30 and 0.75 gives -30.
                    this@MainActivityPagerSlidingTab.rotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    this@MainActivityPagerSlidingTab.rotateAnimator!!.setInterpolator(LinearInterpolator())
                    this@MainActivityPagerSlidingTab.rotateAnimator!!.setDuration(350)
                    val cycle = CycleInterpolator(1.0f)
                    this@MainActivityPagerSlidingTab.rotateAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            if (this@MainActivityPagerSlidingTab.firstActionView != null && this@MainActivityPagerSlidingTab.firstActionView!!.getVisibility() == View.VISIBLE) {
                                val t = cycle.getInterpolation(animation.getAnimatedValue() as Float)
                                this@MainActivityPagerSlidingTab.firstActionView!!.setRotation(t * 30.0f)
                            }
                        }
                    })
                    this@MainActivityPagerSlidingTab.rotateAnimator!!.addListener(object : AnimatorListenerAdapter() {
                        // A cancelled or finished shake resets the rotation to 0, so the icon is
                        // never left tilted.
                        override fun onAnimationCancel(animation: Animator) {
                            if (this@MainActivityPagerSlidingTab.firstActionView != null && this@MainActivityPagerSlidingTab.firstActionView!!.getVisibility() == View.VISIBLE) {
                                this@MainActivityPagerSlidingTab.firstActionView!!.setRotation(0.0f)
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (this@MainActivityPagerSlidingTab.firstActionView != null && this@MainActivityPagerSlidingTab.firstActionView!!.getVisibility() == View.VISIBLE) {
                                this@MainActivityPagerSlidingTab.firstActionView!!.setRotation(0.0f)
                            }
                        }
                    })
                    this@MainActivityPagerSlidingTab.rotateAnimator!!.start()
                }
            }
        }, 300)
    }

    /**
     * Makes the overlay visible, hides the ad and runs the collapsing reveal, after stopping any
     * pending timeout and countdown.
     */
    internal fun showSplashAd() {
        cancelSplashTimeout()
        cancelTimer()
        if (this.mSplashAdLayout != null) {
            this.mSplashAdLayout.visibility = View.VISIBLE

            this.mSplashAdView.hideAd()
            revealSplashFromAction()
        }
    }

    /* true once a delivered splash ad has been taken for display */
    internal val splashShown: Boolean
        get() = this.splashAd != null

    internal fun showSplashLayout() {
        this.mSplashAdLayout.visibility = View.VISIBLE
    }

    /* drops the delivered splash ad; the loader's cards are released by AdCardManager */
    internal fun releaseSplashAd() {
        this.splashAd = null
    }

    /**
     * Stamps the start time for duration reports and clears splashAd, so splashShown is false
     * until the loader delivers an ad.
     */
    internal fun loadSplashAd() {
        this.stateTracker.stateStartTime = System.currentTimeMillis()
        this.splashAd = null
        this.adLoader.loadSplashAd(
            { ad: NativeAdCard -> this@MainActivityPagerSlidingTab.onSplashAdLoaded(ad) },
            { this@MainActivityPagerSlidingTab.onSplashAdFailed() }
        )
    }

    /**
     * A disposed Disposable is kept rather than set to null.
     */
    internal fun cancelTimer() {
        if (this.timerDisposable != null && !this.timerDisposable!!.isDisposed) {
            this.timerDisposable!!.dispose()
        }
    }

    /**
     * Returns the hand-driven registry. Since it is lateinit, a call before onCreate assigns it
     * throws.
     */
    override fun getLifecycle(): Lifecycle {
        return this.lifecycleRegistry
    }

    /**
     * Reads the first row of a content provider, taking a channel from column 0 and a timestamp
     * from column 1. It stores the channel only if the timestamp is no more than 600000 ms (10
     * minutes) old; otherwise it stores "UNKNOWN". For example, a timestamp 300000 ms old keeps
     * the channel. Any failure leaves the timestamp at 0, which stores "UNKNOWN".
     */
    private class InstallChannelTask : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {

            var c: Cursor? = null
            val channelProviderUri = "content://com.cleanmaster.security.vpn.channel/channel"
            val uri = Uri.parse(channelProviderUri)
            var client: ContentProviderClient? = null
            var channel = "UNKNOWN"
            var ts: Long = 0
            try {
                client = FreeVPNApplication.getInstance().getContentResolver().acquireContentProviderClient(uri)
                if (client != null) {
                    c = client.query(uri, null, null, null, null)
                }
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    channel = c.getString(0)
                    ts = c.getLong(1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ts = 0L
            } finally {
                // The cursor and the provider client are released whether or not the query
                // succeeded.
                if (c != null) {
                    c.close()
                }
                if (client != null) {
                    client.release()
                }
            }
            if (System.currentTimeMillis() - ts > 10 * 60 * 1000) {
                PrefManager.getInstance().putString("vpn_install_channel", "UNKNOWN")
            } else {
                PrefManager.getInstance().putString("vpn_install_channel", channel)
            }
            return null
        }
    }

    /**
     * Serves three pages: 0 is the connection view, 1 the Wi-Fi test view and 2 the task item
     * view, kept in a cache keyed by position. It also gives the tab strip each tab's icon, red
     * point and text color.
     */
    private inner class TabPagerAdapter(private var context: Context) : PagerAdapter(), PagerSlidingTabStrip.TabProvider {
        /**
         * Set whenever a page is added or removed. The next getCount call clears it and calls
         * notifyDataSetChanged.
         */
        private var needsRefresh: Boolean = false
        /**
         * destroyItem does not remove entries, so a page is reused if its position is instantiated
         * again.
         */
        private var viewCache = SimpleArrayMap<Int, View>()

        /**
         * Only returns a page whose position has been instantiated. It never creates one.
         */
        fun getCachedView(tabIndex: Int): View? {
            return if (this.viewCache.containsKey(tabIndex)) createPageView(tabIndex) else null
        }

        /**
         * Returns the cached view, or builds the view for the index. An unknown index gives null.
         */
        private fun createPageView(tabIndex: Int): View? {
            var v = this.viewCache.get(tabIndex)
            if (v == null) {
                when (tabIndex) {
                    0 -> v = MainConnectionView(this.context)
                    2 -> v = MainTaskItemView(this.context, this@MainActivityPagerSlidingTab)
                    1 -> v = WifiTestView(this.context)
                }
            }
            return v
        }

        /**
         * ViewPager does not call onPageSelected for its first item, so page 0 is shown here.
         * Pages are inserted at child index 0, so child order is not position order; callers
         * compare BasePage.index instead.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            this.needsRefresh = true
            val page = createPageView(position) as BasePage
            page.setActivity(this.context as Activity)
            page.setTag(R.id.tag_for_page_index, position)
            page.setPagerHostControl(this@MainActivityPagerSlidingTab)
            if (position == 0) {
                page.show()
            }
            container.addView(page, 0)
            this.viewCache.put(position, page)
            return page
        }

        /**
         * Detaches the page but leaves it in the cache.
         */
        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            this.needsRefresh = true
            val view = o as View
            container.removeView(view)
            if (view is BasePage) {
                view.onDetach()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            var title: CharSequence = ""
            when (position) {
                0 -> title = this.context.getString(R.string.vpn_tab_vpn)
                2 -> title = this.context.getString(R.string.vpn_point)
                1 -> title = this.context.getString(R.string.vpn_net_test)
            }
            return title
        }

        /**
         * Always 3.
         */
        override fun getCount(): Int {
            if (this.needsRefresh) {
                this.needsRefresh = false
                this.notifyDataSetChanged()
            }
            return 3
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        /**
         * Tab 0 gets the VPN icon, tab 1 the network icon, tab 2 the point icon, and any other
         * index 0.
         */
        override fun getTabIconResId(tabIndex: Int): Int {
            var resId = R.string.iconfont_tab_icon_vpn
            when (tabIndex) {
                0 -> {
                    this@MainActivityPagerSlidingTab.isCurrentPage(tabIndex)
                }
                2 -> {
                    if (this@MainActivityPagerSlidingTab.isCurrentPage(tabIndex)) {
                        resId = R.string.iconfont_tab_icon_point
                    } else {
                        resId = R.string.iconfont_tab_icon_point
                    }
                }
                1 -> {
                    this@MainActivityPagerSlidingTab.isCurrentPage(tabIndex)
                    resId = R.string.iconfont_tab_icon_network
                }
                else -> resId = 0
            }
            return resId
        }

        /**
         * Only tab 2 can show a red point. Calling this writes preferences: showing the reward
         * point stamps its time, so it appears at most once per day, and viewing the tab stamps
         * the check-in time. For example, a reward point shown at 9:00 is gone on a 10:00 refresh
         * the same day, unless the check-in rule applies.
         */
        override fun hasRedPoint(tabIndex: Int): Boolean {
            var showRedPoint = false
            if (tabIndex == 2) {
                val hasCheckInToday = DailySignInHelper.isSignedInToday()
                val prefs = PrefManager.getInstance()
                val greaterThanLastShowDay = DateUtil.isNewerDay(
                    Date(prefs.getLong("credit_tab_red_point_show_time", 0L)),
                    Date(System.currentTimeMillis())
                )
                val current = this@MainActivityPagerSlidingTab.mPager.currentItem == tabIndex
                var pointForReward = false
                if (!current) {
                    if (RewardAdState.getRewardedAdLiveData().value != null) {
                        val rewardTime = PrefManager.getInstance().getLong("reward_ad_red_point_show_time", 0L)
                        pointForReward = if (rewardTime == 0L) true else DateUtil.isNewerDay(Date(rewardTime), Date(System.currentTimeMillis()))
                    }
                }
                // The check-in point needs the user not yet signed in today, a newer day since the
                // tab last stamped its time, and the tab not being the current one.
                val showForCheckIn = !hasCheckInToday && greaterThanLastShowDay && !current
                if (pointForReward) {
                    PrefManager.getInstance().put("reward_ad_red_point_show_time", System.currentTimeMillis())
                }
                if (current) {
                    PrefManager.getInstance().put("credit_tab_red_point_show_time", System.currentTimeMillis())
                }
                if (showForCheckIn || pointForReward) {
                    showRedPoint = true
                }
            }
            return showRedPoint
        }

        /**
         * The current tab among 0 to 2 gets the selected color, and every other tab gets a fixed
         * color value.
         */
        override fun getTabTextColor(tabIndex: Int): Int {
            return if ((tabIndex == 0 || tabIndex == 2 || tabIndex == 1) && this@MainActivityPagerSlidingTab.isCurrentPage(tabIndex))
                ContextCompat.getColor(this@MainActivityPagerSlidingTab, R.color.tab_text_selected)
            else
                -12303292
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Runs on every scroll frame with a nonzero pixel offset, cancelling and resuming the
         * refresh of each cached page.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (positionOffsetPixels != 0) {
                cancelRefreshOfPages()
                resumePages()
            }
        }

        /**
         * If the selected page has not been instantiated yet, notification waits for a post on the
         * pager, after its layout pass has had a chance to create the page.
         */
        override fun onPageSelected(position: Int) {
            if (this@MainActivityPagerSlidingTab.pagerAdapter!!.getCachedView(position) != null) {
                notifyPageSelected(position)
            } else {
                this@MainActivityPagerSlidingTab.mPager.post(object : Runnable {
                    override fun run() {
                        this@PageChangeListener.notifyPageSelected(position)
                    }
                })
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        /**
         * Shows the selected page and hides every other cached page.
         */
        internal fun notifyPageSelected(position: Int) {
            val v = this@MainActivityPagerSlidingTab.pagerAdapter!!.getCachedView(position)
            if (v != null && v is BasePage) {
                v.show()
            }
            for (i in 0 until this@MainActivityPagerSlidingTab.pagerAdapter!!.count) {
                if (i != position) {
                    val other = this@MainActivityPagerSlidingTab.pagerAdapter!!.getCachedView(i)
                    if (other != null && other is BasePage) {
                        other.hide()
                    }
                }
            }
        }
    }

    companion object {
        /* reports the drawer item picked as a main-screen action whose code is the item's id */
        internal fun trackDrawerItem(id: Int) {
            EventReporter2.reportAction(id.toByte())
        }
    }
}
