/*
 * A pager page that shows the user's total and today's credit, above a list of tasks that earn
 * more: invite, daily check-in, tap to get credit and watch video. Tapping "tap to get" starts an
 * ad load and, in parallel, a 15-second fallback message on AdHandler. Whichever path settles
 * first claims credit from the cloud; on success it updates the score views and opens the reward
 * screen. A cooldown stored in PrefManager under COUNT_DOWN_TIME is decremented once a second by
 * countDownTask and recomputed from LEAVE_PAGE_TIME when the page comes back. Scores are refreshed
 * from the cloud mission list when stale and through EventBus events registered in onReleased and
 * unregistered in onDestroy.
 */
package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import free.vpn.usa.unlock.proxy.leopard.R;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdDisplayListener;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.api.AdLoadListener;
import com.cmcm.freevpn.advertise.provider.RewardAdState;
import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.AdStats;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.analytics.TimeEvent;
import com.cmcm.freevpn.cloud.MissionListFunction;
import com.cmcm.freevpn.cloud.VpnCloudApi;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.events.AppEvent;
import com.cmcm.freevpn.events.DateInvalidEvent;
import com.cmcm.freevpn.events.NetworkChangeEvent;
import com.cmcm.freevpn.events.PingRating;
import com.cmcm.freevpn.events.ScoreRefreshEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.AdStateHolder;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.DailyCheckInActivity;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.adapters.TaskListAdapter;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DateUtil;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.Placeholder;
import com.cmcm.freevpn.util.ShareUtil;
import com.cmsecurity.essential.config.RemoteConfig;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MainTaskItemView extends BasePage {

  @BindView(R.id.total_score) TextView mTvTotalScore;
  @BindView(R.id.today_score) TextView mTvTodayScore;
  Activity activity;
  Context context = null;
  private io.reactivex.disposables.Disposable adDisposable;
  /**
   * Holds the claim subscription from postGetCreditToCloud so onDestroy can cancel a claim still
   * in flight.
   */
  io.reactivex.disposables.Disposable creditDisposable;
  private ListView taskList;
  TaskListAdapter taskAdapter = null;
  /**
   * Main-looper handler that runs countDownTask; onHidden and onResume remove pending ticks from
   * it.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Makes the AdLoader.showAd preload for slot 2 happen only on the first onShown.
   */
  private boolean hasLoadedAds = false;
  /**
   * Becomes true only after a successful mission-list fetch; until then onShown, onPause and
   * network events keep retrying.
   */
  private boolean scoreFetched = false;
  int totalScore = 0;
  int todayScore = 0;
  /**
   * Set by setLoading and cleared by hideLoading; canGoBack reads it to hold back presses during a
   * claim.
   */
  private boolean loading = false;

  /**
   * Created in setActivity, so setActivity must run before any "tap to get" click schedules a
   * timeout on it.
   */
  AdHandler adHandler;


  /**
   * Cooldown in seconds used when remote config has no "post_ad_count_down_duration" value.
   */
  int countDownDuration = 30;

  /**
   * Keeps the owner for the TaskListAdapter built in onReleased and ties a rewarded-ad LiveData
   * observer to that owner's lifecycle.
   */
  public MainTaskItemView(Context context, android.arch.lifecycle.LifecycleOwner owner) {
    super(context);
    lifecycleOwner = owner;
    RewardAdState.INSTANCE.getRewardedAdLiveData().observe(owner, new android.arch.lifecycle.Observer() {
      @Override public final void onChanged(Object result) {
        // No-op observer bound to this page's lifecycle.
      }
    });
  }

  /**
   * Milliseconds elapsed since startMs, capped at Integer.MAX_VALUE.
   */
  static int elapsedSeconds(long startMs) {
    // Values above Integer.MAX_VALUE (about 24.8 days of milliseconds) clamp instead of wrapping
    // to a negative int; a clock moved backwards gives a negative result.
    long diff = System.currentTimeMillis() - startMs;
    return diff > 2147483647L ? Integer.MAX_VALUE : (int) diff;
  }

  /**
   * Sources passed in this file are 1 when the page is shown, 3 for invite, 4 for a tap claim and
   * 6 for a claim reached through the timeout path.
   */
  static void trackCreditClick(byte clickSource) {
    new ButtonClickEvent((byte) 1, clickSource).send();
  }

  static void reportElapsedTime(long startMs) {
    new TimeEvent(elapsedSeconds(startMs)).send();
  }

  /**
   * Quota store read for the total and today's scores and written back by applyGainInfo.
   */
  AccountPlanListener scoreStore = PlanAwareVpnProxy.getInstance();
  android.arch.lifecycle.LifecycleOwner lifecycleOwner;

  /**
   * The ButterKnife binding must come first, because onReleased writes scores into the bound text
   * views.
   */
  @Override
  public final void bindViews() {
    ButterKnife.bind(this);
    super.onFinishInflate();
    onReleased();
  }

  @Override
  public int getLayoutId() {
    return R.layout.main_task_item_layout;
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
    // A new handler is made for each activity, and the activity is held only weakly.
    adHandler = new AdHandler(this.activity);
  }

  /**
   * Seeds the score views from stored quotas, builds the task list and its click handling, then
   * registers for EventBus; this registration is paired with the unregister in onDestroy.
   */
  @Override
  public final void onReleased() {
    context = getContext();
    mTvTotalScore.setText(String.valueOf(scoreStore.getTotalQuota()));
    mTvTodayScore.setText(String.valueOf(scoreStore.getTodayGainedQuota()));
    taskList = (ListView) findViewById(R.id.task_list);
    taskAdapter = new TaskListAdapter(getContext(), lifecycleOwner);
    taskList.setAdapter(taskAdapter);
    taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, final int position,
          long id) {
        Intent intent;
        final TaskListAdapter.TaskItem task = taskAdapter.getTask(position);
        // A position with no task item ends handling without refreshing the list.
        if (task == null) {
          return;
        }
        switch (task.type) {
          case TaskListAdapter.TaskItem.TYPE_INVITE_FRIENDS:
            // While the invite task's countingDown flag is set, repeat taps do not open the invite
            // screen again.
            if (!task.countingDown) {
              task.countingDown = true;
              new ActionReport((byte) 7, (byte) 2).send();
              trackCreditClick((byte) 3);
              intent = new Intent(activity, ChooseInviteActivity.class);
              activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
              ActivityLauncher.launch(activity, intent);
            }
            break;
          case TaskListAdapter.TaskItem.TYPE_CHECKIN:
            new ActionReport((byte) 6, (byte) 2).send();
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
            ActivityLauncher.launch(activity, new Intent(activity, DailyCheckInActivity.class));
            break;
          case TaskListAdapter.TaskItem.TYPE_TAP_TO_GET:
            task.countingDown = true;
            if (!NetworkUtil.isNetworkAvailable(context)) {
              ToastCompat.makeText(context, context.getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
              break;
            }
            // A nonzero stored cooldown means the previous claim's wait is still running;
            // returning here also skips the list refresh at the end.
            boolean isCountingDown =
                PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0) != 0;
            if (isCountingDown) {
              ToastCompat.makeText(context,
                  context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG).show();
              return;
            }

            new ActionReport((byte) 8, (byte) 2).send();
            trackCreditClick((byte) 4);
            // waitingForAd lets canGoBack hold a back press during the load, and clearing
            // exitRequested makes sure this fresh load's result is not ignored.
            waitingForAd = true;
            exitRequested = false;
            onGetCreditItemClicked();
            break;
          case TaskListAdapter.TaskItem.TYPE_WATCH_VIDEO:
            if (!NetworkUtil.isNetworkAvailable(context)) {
              ToastCompat.makeText(context,
                  context.getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
              return;
            }
            // A cached rewarded ad is shown directly; otherwise the user is told the ad is still
            // being prepared.
            if (RewardAdState.INSTANCE.isRewardedAdReady()) {
              RewardAdState.INSTANCE.getRewardedAdLiveData()
                  .getValue()
                  .show();
              return;
            }
            ToastCompat.makeText(context,
                context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG).show();
            break;
          default:
            return;
        }
        // Only the break paths reach this, so the list redraws with any changed countingDown
        // flags.
        taskAdapter.notifyDataSetChanged();
      }
    });
    de.greenrobot.event.EventBus.getDefault().register(this);
  }

  /**
   * Arms a 15-second MSG_AD_COUNT_DOWN with ad type 3, then loads slot 2. If the load returns
   * first, the timeout is removed and credit is claimed. If the timer fires first, AdHandler sets
   * countDownClicked and onAdWaitTimeout runs its own load. A late callback here then sees that
   * flag, skips its own claim or toast and clears the flag.
   */
  private void onGetCreditItemClicked() {
    AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(true);
    setLoading(false);
    countDownClicked = false;
    // Fall back if the ad has not loaded within 15 seconds.
    adHandler.removeMessages(AdHandler.MSG_AD_COUNT_DOWN);
    Message msg = adHandler.obtainMessage(AdHandler.MSG_AD_COUNT_DOWN);
    Bundle countDownData = new Bundle();
    countDownData.putByte("ad_type_key", (byte) 3);
    countDownData.putBoolean("is_count_down_click", false);
    msg.setData(countDownData);
    adHandler.sendMessageDelayed(msg, 15000L);
    final long startMs = System.currentTimeMillis();
    AppLogger.log("onGetCreditItemClicked start: " + startMs);
    AdLoader.showAdWithListener(activity, 2, new AdLoadListener() {
      @Override
      public final void onLoaded(byte adType) {
        waitingForAd = false;
        // exitRequested is set by canGoBack when the user left during the wait, and in that case
        // the loaded result is ignored.
        if (!exitRequested) {
          adHandler.removeMessages(AdHandler.MSG_AD_COUNT_DOWN);
          AppLogger.log("onAdLoaded end: " + System.currentTimeMillis());
          AdLoader.reportAdValue(adType, (byte) 3, elapsedSeconds(startMs));
          // For a finishing activity only the credit loading flag is cleared, and no UI work is
          // done.
          if (activity.isFinishing()) {
            AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
          } else {
            // The claim passes adLoaded true, so after success the reward screen is opened for
            // result and the rewarded ad follows in onPageActivityResult.
            if (!countDownClicked) {
              postGetCreditToCloud(true, false);
            }
            countDownClicked = false;
          }
        }
      }

      @Override
      public final void onError(byte adType, int errorCode, String errorMsg) {
        adHandler.removeMessages(AdHandler.MSG_AD_COUNT_DOWN);
        AdLoader.reportAdFailure(adType, (byte) 3, errorCode, errorMsg, elapsedSeconds(startMs));
        if (countDownClicked) {
          countDownClicked = false;
          AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
        } else {
          AppLogger.log(
              "onAdLoadError end: " + System.currentTimeMillis() + " , code: " + errorCode + " , " + errorMsg);
          // The cooldown length comes from remote config, defaulting to countDownDuration; for
          // example 30 gives 30 one-second ticks of countDownTask.
          if (PrefManager.getInstance().shouldStartCountDown()) {
            int post_ad_count_down_duration =
                RemoteConfig.getInt("cm_vpn", "post_ad_count_down_duration", countDownDuration);
            PrefManager.getInstance()
                .setCountDownTime(post_ad_count_down_duration);
            // Removing queued ticks before starting keeps a single chain running, so the count
            // never drops twice per second.
            uiHandler.removeCallbacks(countDownTask);
            activity.runOnUiThread(countDownTask);
          }
          if (activity.isFinishing()) {
            AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
          } else {
            hideLoading();
            AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
            // Error code 1002, or an ad already shown by showRewardAd on this page, gives the
            // ad-error toast; any other failure says the ad is still being prepared.
            if (errorCode != 1002 && !adShown) {
              ToastCompat.makeText(context,
                  context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG)
                  .show();
            } else {
              ToastCompat.makeText(context,
                  context.getResources().getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_LONG)
                  .show();
            }
          }
        }
      }
    });
  }

  /**
   * Runs from AdHandler once the 15-second wait has expired. It reports the timeout as error 4 and
   * loads slot 2 again. A success claims credit with adLoaded true. A failure always starts the
   * cooldown; for ad types 1 and 3 it still claims credit without an ad, and for other types it
   * shows the ad-error toast.
   */
  void onAdWaitTimeout(byte adType, final boolean countDownClick) {
    // For these two ad types the show time is stamped in elapsedRealtime, which does not move with
    // wall-clock changes.
    final boolean isNetworkAd = adType == 3 || adType == 1;
    if (isNetworkAd) {
      PrefManager.getInstance().putLong("POST_TASK_ADMOB_SHOW_TIME_NEW", SystemClock.elapsedRealtime());
    }
    // Action 7 marks a flow from the count-down path and 3 a plain tap; the same byte is used for
    // every report in this flow.
    final byte action = countDownClick ? (byte) 7 : (byte) 3;
    AdLoader.reportAdError(adType, action, 4, "");
    final long startMs = System.currentTimeMillis();
    AdLoader.showAdWithListener(activity, 2, new AdLoadListener() {
      @Override
      public final void onLoaded(byte loadedType) {
        AdLoader.reportAdValue(loadedType, action, elapsedSeconds(startMs));
        if (activity.isFinishing()) {
          AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
        } else {
          postGetCreditToCloud(true, countDownClick);
          AppLogger.log("timeout-onAdLoaded end: " + System.currentTimeMillis());
        }
      }

      @Override
      public final void onError(byte loadedType, int errorCode, String errorMsg) {
        AppLogger.log("timeout-onAdLoadError end: " + System.currentTimeMillis() + " , code: " + errorCode
            + " , " + errorMsg);
        AdLoader.reportAdFailure(loadedType, action, errorCode, errorMsg, elapsedSeconds(startMs));
        int post_ad_count_down_duration =
            RemoteConfig.getInt("cm_vpn", "post_ad_count_down_duration", countDownDuration);
        PrefManager.getInstance().setCountDownTime(post_ad_count_down_duration);
        uiHandler.removeCallbacks(countDownTask);
        activity.runOnUiThread(countDownTask);
        if (activity.isFinishing()) {
          AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
        } else if (isNetworkAd) {
          postGetCreditToCloud(false, false);
        } else {
          hideLoading();
          AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
          ToastCompat.makeText(context,
              context.getResources().getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_LONG)
              .show();
        }
      }
    });
  }

  /**
   * With adLoaded and countDownClick both true, the reward ad is shown and nothing is claimed. Any
   * other combination claims one gain on the io scheduler and handles the result on the main
   * thread. On success it restarts the cooldown, clears the stored reward state, applies the gain
   * and opens GetScoreActivity. On failure it restarts the cooldown and maps the error to a toast.
   */
  void postGetCreditToCloud(final boolean adLoaded, final boolean countDownClick) {
    final long startMs = System.currentTimeMillis();
    setLoading(true);
    taskAdapter.notifyDataSetChanged();
    if (adLoaded && countDownClick) {
      // Inside this branch countDownClick is true, so the source byte is 7.
      showRewardAd(countDownClick ? (byte) 7 : (byte) 3, countDownClick);
      hideLoading();
    } else {
      AppLogger.log("postGetCreditToCloud start: " + System.currentTimeMillis());
      creditDisposable = VpnCloudApi.getInstance()
          .claimMultipleGain(1)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public final void accept(Object o) {
              GainInfo gainInfo = (GainInfo) o;
              reportElapsedTime(startMs);
              AppLogger.log("postGetCreditToCloud end: " + System.currentTimeMillis());
              int post_ad_count_down_duration =
                  RemoteConfig.getInt("cm_vpn", "post_ad_count_down_duration", countDownDuration);
              PrefManager.getInstance()
                  .setCountDownTime(post_ad_count_down_duration);
              uiHandler.removeCallbacks(countDownTask);
              activity.runOnUiThread(countDownTask);
              // clear prefs about rewarded ad
              PrefManager.getInstance().clearRewardState();
              if (activity.isFinishing()) {
                AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
              } else {
                if (gainInfo != null) {
                  applyGainInfo(gainInfo);
                  // The quota shown and reported is GET_CREDIT_EACH_SCORE, which
                  // getCurrentScoreData stores; it reads 0 until a mission list has been fetched.
                  ActionReport.report(countDownClick ? (byte) 12 : (byte) 8,
                      PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                  AdStats.record((byte) 4, PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                  trackCreditClick(countDownClick ? (byte) 6 : (byte) 4);
                  Intent intent = new Intent(context, GetScoreActivity.class);
                  intent.putExtra("extra_quota", PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                  // With an ad loaded, request code 2 brings the user back to
                  // onPageActivityResult, which shows the rewarded ad. The credit loading flag is
                  // left for showRewardAd's callbacks to clear.
                  if (adLoaded) {
                    // This cast requires the page's context to be an Activity.
                    ActivityLauncher.launchForResult((Activity) context, intent, 2);
                    hideLoading();
                    return;
                  }
                  ActivityLauncher.launch(context, intent);
                }
                hideLoading();
                AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
              }
            }
          }, new io.reactivex.functions.Consumer() {
            @Override
            public final void accept(Object o) {
              Throwable o1 = (Throwable) o;
              // Loading is hidden even for a finishing activity, so paging is re-enabled before
              // the early exit.
              hideLoading();
              if (activity.isFinishing()) {
                AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
              } else {
                int post_ad_count_down_duration =
                    RemoteConfig.getInt("cm_vpn", "post_ad_count_down_duration", countDownDuration);
                PrefManager.getInstance()
                    .setCountDownTime(post_ad_count_down_duration);
                uiHandler.removeCallbacks(countDownTask);
                activity.runOnUiThread(countDownTask);
                handleCreditError(o1);
                AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
              }
            }
          });
    }
  }

  @Override
  public final void onShown() {
    super.onShown();
    taskAdapter.animateRedDot = true;
    if (!scoreFetched) {
      fetchScoreIfNeeded();
    }
    // Start the animation of count_down.
    refreshCountDown();
    new ActionReport((byte) 5, (byte) 1).send();

    refreshView();

    trackCreditClick((byte) 1);
    if (!hasLoadedAds) {
      hasLoadedAds = true;
      AdLoader.showAd(activity, 2);
    }
  }

  @Override
  public final void onHidden() {
    super.onHidden();
    PrefManager.getInstance()
        .putLong("LEAVE_PAGE_TIME", SystemClock.elapsedRealtime());
    uiHandler.removeCallbacks(countDownTask);
    taskAdapter.animateRedDot = false;
  }

  @Override
  public final boolean canGoBack() {
    // True means this page takes the press, so the activity stays: while it is finishing, while a
    // claim is in flight, or when an ad is still awaited; in that case the pending ad result is
    // marked to be ignored. Otherwise the press is passed on.
    if (!activity.isFinishing() && !loading) {
      if (!loading && waitingForAd) {
        exitRequested = true;
        hideLoading();
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 2:
        showRewardAd((byte) 3, false);
        return true;
      default:
        return false;
    }
  }

  /**
   * Stops the ticks and stamps LEAVE_PAGE_TIME, the same as onHidden.
   */
  @Override
  public final void onResume() {
    uiHandler.removeCallbacks(countDownTask);
    PrefManager.getInstance()
        .putLong("LEAVE_PAGE_TIME", SystemClock.elapsedRealtime());
  }

  @Override
  public final void onPause() {
    // The cooldown is recomputed from the time since the last stamp and ticking starts again if
    // any time remains.
    refreshCountDown();
    PrefManager.getInstance().putBoolean("INVITE_FRIEND_BTN", true);
    refreshScores();
    if (!scoreFetched) {
      fetchScoreIfNeeded();
    }

  }

  /**
   * Each run redraws the list so the task row shows the remaining seconds. While the stored value
   * is nonzero, it decrements it and posts itself again one second later. From 3 the runs store 2,
   * 1 and 0, and a fourth run sees 0 and stops.
   */
  final Runnable countDownTask = new Runnable() {
    @Override
    public void run() {
      int countDownTime = PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0);
      taskAdapter.notifyDataSetChanged();
      if (countDownTime != 0) {
        PrefManager.getInstance().setCountDownTime(--countDownTime);
        uiHandler.postDelayed(this, 1000L);
      }
    }
  };

  /**
   * Subtracts the whole seconds since LEAVE_PAGE_TIME from the stored count. For example, a count
   * of 30 left 12.5 s ago gives 12500 ≤ 30000, so the count becomes 30 − 12 = 18. Time away longer
   * than the count, or a negative gap, zeroes it.
   */
  private void refreshCountDown() {

    long currentElapsedRealtime = SystemClock.elapsedRealtime();
    long leavePageTime =
        PrefManager.getInstance().getLong("LEAVE_PAGE_TIME", 0L);

    if ((currentElapsedRealtime - leavePageTime)
        <= PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0) * 1000
        && currentElapsedRealtime - leavePageTime >= 0L) {
      int countDownTime = PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0)
          - (int) ((currentElapsedRealtime - leavePageTime) / 1000L);
      PrefManager.getInstance().setCountDownTime(countDownTime);
    } else {
      PrefManager.getInstance().setCountDownTime(0);
    }
    // Ticking restarts only when time is left, and queued runs are removed first so that only one
    // chain runs.
    if (PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0) != 0) {
      uiHandler.removeCallbacks(countDownTask);
      uiHandler.post(countDownTask);
    }
  }

  /**
   * Unregisters from EventBus, then cancels a claim or ad subscription still running and clears
   * its loading flag; an already finished subscription leaves its flag as it is.
   */
  @Override
  public final void onDestroy() {
    de.greenrobot.event.EventBus.getDefault().unregister(this);
    if (creditDisposable != null && !creditDisposable.isDisposed()) {
      creditDisposable.dispose();
      creditDisposable = null;
      AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
    }
    if (adDisposable != null && !adDisposable.isDisposed()) {
      adDisposable.dispose();
      adDisposable = null;
      AdStateHolder.LoadingDialogManager.getInstance().setAdLoading(false);
    }
  }

  public int[] getBackgroundViewId() {
    return new int[] {
        R.id.root_layout
    };
  }

  /**
   * Runs only with a network connection and a non-empty token; without them it does nothing and
   * scoreFetched stays false. It fetches the mission list with token retry and updates the proxy,
   * the score views and the stored per-mission quotas on the main thread. An HTTP error with
   * detail code 3 posts the date-invalid screen; other failures are silent, and a later call will
   * retry.
   */
  private void getCurrentScoreData() {
    if (NetworkUtil.hasNetwork(getContext())) {
      Token token = PrefManager.getInstance().getToken();
      if (token != null && !TextUtils.isEmpty(token.getToken())) {
        setLoading(false);
        VpnCloudApi cloudApi = VpnCloudApi.getInstance();
        cloudApi.withTokenRetry(io.reactivex.Observable.just(Placeholder.INSTANCE).flatMap(new MissionListFunction(cloudApi)))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.functions.Consumer() {
              @Override
              public final void accept(Object o) {
                MissionList missionList = (MissionList) o;
                if (missionList != null) {
                  if (missionList != null) {
                    PlanAwareVpnProxy.applyMissionList(missionList);
                    totalScore = scoreStore.getTotalQuota();
                    todayScore = missionList.getTodayGainedQuota();
                    mTvTotalScore.setText(String.valueOf(totalScore));
                    mTvTodayScore.setText(String.valueOf(todayScore));
                    for (MissionList.Mission mission : missionList.getMissions()) {
                      // Mission id 1 is stored as the check-in quota and id 2 as the invite quota.
                      // Every other id writes the credit quota, so with several such missions the
                      // last one in the list wins.
                      if (mission.getMid().intValue() == 1) {
                        PrefManager.getInstance().putInt("DAILY_CHECK_IN_EACH_SCORE", mission.getQuota().intValue());
                      } else if (mission.getMid().intValue() == 2) {
                        PrefManager.getInstance().putInt("INVITE_FRIEND_EACH_SCORE", mission.getQuota().intValue());
                      } else {
                        PrefManager.getInstance().putInt("GET_CREDIT_EACH_SCORE", mission.getQuota().intValue());
                      }
                    }
                    taskAdapter.notifyDataSetChanged();
                  }
                  // Recording the fetch time and clearing the refresh-needed flag lets
                  // fetchScoreIfNeeded skip later fetches on the same day.
                  scoreFetched = true;
                  PrefManager.getInstance().setLastScoreTime(Long.valueOf(System.currentTimeMillis()));
                  PrefManager.getInstance().setScoreRefreshNeeded(false);
                  hideLoading();
                }
              }
            }, new io.reactivex.functions.Consumer() {
              @Override
              public final void accept(Object o) {
                Throwable o1 = (Throwable) o;
                hideLoading();
                RetrofitException exception = null;
                if (o1 instanceof RetrofitException) {
                  exception = (RetrofitException) o1;
                }
                if (exception != null && exception.getKind() == RetrofitException.Kind.HTTP) {
                  CloudError error =
                      exception.getErrorBodyAs(CloudError.class);
                  if (error != null && error.getDetailError().getCode().intValue() == 3) {
                    showDateInvalidScreen();
                  }
                }
              }
            });
      }
    }
  }

  /**
   * Posts a DateInvalidEvent with a system-time prompt for any registered subscriber to display.
   */
  static void showDateInvalidScreen() {
    DateInvalidEvent appEvent = new DateInvalidEvent();
    appEvent.prompt = new ErrorPrompt.SystemTimePrompt();
    de.greenrobot.event.EventBus.getDefault().post(appEvent);
  }

  /**
   * Loads a slot-2 ad and shows it only when the controller exists and is ready. It then reports
   * the given click source and sets adShown, which later changes the toast choice in
   * onGetCreditItemClicked's error path. The credit loading flag is cleared in both callbacks.
   */
  void showRewardAd(final byte clickSource, final boolean countDown) {
    setLoading(true);
    // Fetch an ad first.
    AdLoader.loadAd(activity, 2, new AdEventListener() {
      @Override
      public final void onAdReady(byte adType, AdController adController) {
        if (adController != null) {
          if (adController.isReady()) {
            // For count-down flows a "more ads" toast appears once the ad is displayed, or on a
            // load failure.
            if (countDown) {
              adController.setListener(new AdDisplayListener() {
                @Override
                public final void onDisplayed() {
                  ToastCompat.makeText(context,
                      getResources().getString(R.string.vpn_ad_toast_more_ad), Toast.LENGTH_LONG).show();
                }
              });
            }
            adController.show(activity);
            AdLoader.reportAdEvent(adController.getType(), clickSource);
            adShown = true;
          }
          hideLoading();
        }

        AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
      }

      @Override
      public final void onErrorDetail(byte adType, int error, String errorMsg) {
        AdLoader.reportAdError(adType, clickSource, error, errorMsg);
        if (countDown) {
          ToastCompat.makeText(context,
              getResources().getString(R.string.vpn_ad_toast_more_ad), Toast.LENGTH_LONG).show();
        }
        hideLoading();
        AdStateHolder.LoadingDialogManager.getInstance().setCreditLoading(false);
      }
    });
  }

  private String getSharedText() {
    return getContext().getString(R.string.vpn_share_link_code,
        ShareUtil.getShareCode()) + "  " + ShareUtil.getShareLink();
  }

  /**
   * An inner Handler created on the thread that calls setActivity; it calls back into this page's
   * onAdWaitTimeout.
   */
  final class AdHandler extends Handler {
    static final int MSG_AD_COUNT_DOWN = 1;
    private final WeakReference<Activity> activityRef;

    public AdHandler(Activity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
      if (msg != null) {
        switch (msg.what) {
          case MSG_AD_COUNT_DOWN:
            // Setting countDownClicked before the fallback load makes the first load's late
            // callbacks skip their claim.
            countDownClicked = true;
            Bundle data = msg.getData();
            byte adType = data.getByte("ad_type_key");
            boolean countDownClick = data.getBoolean("is_count_down_click", false);
            onAdWaitTimeout(adType, countDownClick);
            break;
          default:
            break;
        }
      }
      super.handleMessage(msg);
    }
  }

  /**
   * Stores the flag, shows this page's loading indicator on the host and locks paging.
   */
  private synchronized void setLoading(boolean loading) {
    this.loading = loading;
    if (pagerHostControl != null) {
      pagerHostControl.showPageLoading(true, getIndex());
      pagerHostControl.setPagingEnabled(false, getIndex());
    }
  }

  /**
   * Clears the flag, hides the indicator and unlocks paging; canGoBack uses it to drop the wait
   * when backing out.
   */
  final synchronized void hideLoading() {
    this.loading = false;
    if (pagerHostControl != null) {
      pagerHostControl.showPageLoading(false, getIndex());
      pagerHostControl.setPagingEnabled(true, getIndex());
    }
  }

  /**
   * Set once showRewardAd has displayed an ad; it switches the load-failure toast to the ad-error
   * text.
   */
  boolean adShown = false;
  /**
   * True from a "tap to get" click until the first load reports success.
   */
  boolean waitingForAd = false;
  /**
   * Set by canGoBack when the user leaves during the wait, so that the load result is ignored.
   */
  boolean exitRequested = false;
  /**
   * Set when the 15-second fallback fires, so that whichever of the two load flows settles later
   * knows the other one took over.
   */
  boolean countDownClicked = false;

  /**
   * Refetches when nothing has been fetched yet, when the last fetch fell on a different day
   * according to DateUtil, when the stored score has expired, or when any per-task quota is still
   * 0.
   */
  private void fetchScoreIfNeeded() {
    long currentTimeMillis = System.currentTimeMillis();
    Date now = new Date(currentTimeMillis);
    Date last = new Date(PrefManager.getInstance().getLastScoreTime());
    boolean isToday = DateUtil.isDifferentDay(now, last);
    boolean isScoreExpired = PrefManager.getInstance().isScoreExpired();
    boolean possibleMissingEachScore =
        (PrefManager.getInstance().getInt("DAILY_CHECK_IN_EACH_SCORE", 0) == 0)
            || (PrefManager.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0) == 0)
            || (PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0) == 0);
    if (!scoreFetched || isToday || isScoreExpired || possibleMissingEachScore) {
      getCurrentScoreData();
    }
  }

  /**
   * Refresh requests go through the same staleness check instead of fetching unconditionally.
   */
  public void onEventMainThread(ScoreRefreshEvent event) {
    fetchScoreIfNeeded();
  }

  /**
   * When the network returns, the fetch is retried only if no mission list has loaded yet.
   */
  public void onEventMainThread(NetworkChangeEvent event) {
    if (NetworkUtil.isNetworkAvailable(getContext())) {
      if (!scoreFetched) {
        getCurrentScoreData();
      }
    }
  }

  /**
   * Event names map to showing or hiding loading, redrawing the quotas, or the date-invalid
   * screen; any other name is ignored.
   */
  public void onEventMainThread(AppEvent event) {
    if (event.name.equals("event_show_loading_anim")) {
      setLoading(true);
    } else if (event.name.equals("event_dismiss_loading_anim")) {
      hideLoading();
    } else if (event.name.equals("event_update_quota")) {
      refreshView();
    } else if (event.name.equals("event_show_date_invalid_screen")) {
      showDateInvalidScreen();
    }
  }

  /**
   * Claims the boost that RewardAdState gives for the rating's duration, applies it to the scores
   * and records the reward amount. The single-element array only provides one emission for
   * flatMap. The completion toast uses the application context, so it does not depend on this
   * page's views.
   */
  public void onEventMainThread(final PingRating rating) {
    new StringBuilder("event ").append(rating.score);
    AppLogger.init();
    final Integer[] dataArray = new Integer[] {Integer.valueOf(0)};

    io.reactivex.Observable.fromArray(dataArray).flatMap(new io.reactivex.functions.Function() {
      @Override
      public final Object apply(Object params) {
        VpnCloudApi cloudApi = VpnCloudApi.getInstance();
        return cloudApi.claimMultipleGain(RewardAdState.INSTANCE.getBoostForDuration(rating.toDuration()));
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
      @Override
      public final void accept(Object o) {
        GainInfo gainInfo = (GainInfo) o;
        AdStats.record((byte) 8, RewardAdState.INSTANCE.getRewardAmount(rating.toDuration()));
        applyGainInfo(gainInfo);
      }
    }, new io.reactivex.functions.Consumer() {
      @Override
      public final void accept(Object o) {
        Throwable o1 = (Throwable) o;
        handleCreditError(o1);
      }
    }, new io.reactivex.functions.Action() {
      @Override
      public final void run() {
        ToastCompat.makeText(FreeVPNApplication.getInstance(), FreeVPNApplication.getInstance()
            .getString(R.string.vpn_pointpage_toast_gotreward,
            RewardAdState.INSTANCE.getRewardAmount(rating.toDuration())), Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Applies the gain to the proxy, reads the new totals back, shows them and writes them back to
   * the quota store.
   */
  void applyGainInfo(GainInfo gainInfo) {
    PlanAwareVpnProxy.applyGainInfo(gainInfo);
    totalScore = scoreStore.getTotalQuota();
    todayScore = scoreStore.getTodayGainedQuota();
    mTvTotalScore.setText(String.valueOf(totalScore));
    mTvTodayScore.setText(String.valueOf(todayScore));
    scoreStore.setTotalQuota(totalScore);
    scoreStore.setTodayGainedQuota(todayScore);
  }

  /**
   * For HTTP errors, detail code 3 opens the date-invalid screen, 110 shows the ad-error toast and
   * 111 the quota-exceeded toast; any other code is silent. Non-HTTP failures, and throwables that
   * are not RetrofitException, show the unstable-internet toast.
   */
  void handleCreditError(Throwable o1) {
    if (o1 instanceof RetrofitException) {
      RetrofitException exception = (RetrofitException) o1;
      if (exception.getKind() == RetrofitException.Kind.HTTP) {
        CloudError error =
            exception.getErrorBodyAs(CloudError.class);
        if (error != null) {
          if (error.getDetailError().getCode().intValue() == 3) {
            showDateInvalidScreen();
          } else if (error.getDetailError().getCode().intValue() == 110) {
            ToastCompat.makeText(context,
                context.getResources().getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_LONG)
                .show();
          } else if (error.getDetailError().getCode().intValue() == 111) {
            ToastCompat.makeText(context,
                context.getResources().getString(R.string.vpn_pointpage_ad_quota_exceeds), Toast.LENGTH_LONG)
                .show();
          }
        }
      } else {
        ToastCompat.makeText(context,
            context.getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG)
            .show();
      }
    } else {
      ToastCompat.makeText(context,
          context.getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Copies both quotas from the store into the fields and the text views without a network call.
   */
  private void refreshScores() {
    totalScore = scoreStore.getTotalQuota();
    todayScore = scoreStore.getTodayGainedQuota();
    mTvTotalScore.setText(String.valueOf(totalScore));
    mTvTodayScore.setText(String.valueOf(todayScore));
  }

  /**
   * Redraws the list as well, so task rows pick up new per-task quotas and cooldown state.
   */
  private void refreshView() {
    refreshScores();

    taskAdapter.notifyDataSetChanged();
  }
}
