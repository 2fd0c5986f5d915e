/*
 * Runs the daily sign-in. checkDailySignIn turns on a loading state and runs the cloud check-in on
 * an io thread. On the main thread it then stores the award time, applies the gained quota and
 * opens the score screen, either at once or after trying an ad within 10 seconds of the request. A
 * main-looper Handler and three Runnables share quota, scoreShown and lastCheckTimeMs, so an ad
 * result and the timeout do not both open the screen. Server errors are split by detail code into
 * screens, dialogs, toasts and stats. The static helpers compare the stored award time and last
 * sign-in date with today.
 */
package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.advertise.api.AdLoadListener;
import com.cmcm.freevpn.analytics.AdStatEvent;
import com.cmcm.freevpn.analytics.AdStats;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.cloud.CheckinFunction;
import com.cmcm.freevpn.cloud.VpnCloudApi;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.events.AppEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.dialog.CheckedTitleDialog;
import com.cmcm.freevpn.ui.AdStateHolder.LoadingDialogManager;

import de.greenrobot.event.EventBus;
import free.vpn.usa.unlock.proxy.leopard.R;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class DailySignInHelper {
		/**
		 * Delay in ms before showScoreTask runs when the check-in result arrives after the 10 s
		 * window.
		 */
		int retryDelayMs;
		/**
		 * Quota shown on the score screen: 20 until a GainInfo replaces it; the tasks read it when
		 * they run, so they show the gained value.
		 */
		int quota;
		/**
		 * Bound to the main looper, so every task posted here runs on the UI thread.
		 */
		Handler handler;
		/**
		 * Weak, so this helper does not keep the context from being collected; each use calls
		 * get() again and skips the work on null.
		 */
		WeakReference<Context> contextRef;
		/**
		 * elapsedRealtime at the start of checkDailySignIn; the base for the 10 s ad window and
		 * for the elapsed time sent to stats.
		 */
		long lastCheckTimeMs;
		/**
		 * Set only by scoreTimeoutTask and cleared on a failed check-in; the ad listener reads it
		 * so the score screen is not opened a second time.
		 */
		boolean scoreShown;
		Runnable scoreTimeoutTask;
		Runnable showScoreTask;
		Runnable dismissLoadingTask;

		public DailySignInHelper(Context context) {
			// Fallback when no ad callback comes in time: opens the score screen, stops the
			// loading animation and marks the screen as shown.
			this.scoreTimeoutTask = new Runnable() {
				@Override
				public final void run() {
					if (contextRef.get() != null) {
						Intent intent = new Intent(contextRef.get(), GetScoreActivity.class);
						intent.putExtra("extra_quota", quota);
						ActivityLauncher.start(contextRef.get(), intent);
						EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
						scoreShown = true;
					}
				}
			};
			// Opens the score screen without touching the animation or scoreShown; used after an
			// ad error and on the late path.
			this.showScoreTask = new Runnable() {
				@Override
				public final void run() {
					if (contextRef.get() != null) {
						Intent intent = new Intent(contextRef.get(), GetScoreActivity.class);
						intent.putExtra("extra_quota", quota);
						ActivityLauncher.start(contextRef.get(), intent);
					}
				}
			};
			this.dismissLoadingTask = new Runnable() {
				@Override
				public final void run() {
					EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
				}
			};
			this.retryDelayMs = 300;
			this.quota = 20;
			this.handler = new Handler(Looper.getMainLooper());
			this.lastCheckTimeMs = 0L;
			this.scoreShown = false;
			this.contextRef = new WeakReference<Context>(context);
		}

		/**
		 * The ad path casts the context to Activity, so the helper must be built with one; without
		 * a context or network this returns before the loading flag is set.
		 */
		public final void checkDailySignIn(final int adType) {
			if (this.contextRef.get() == null) {
				return;
			}
			if (!NetworkUtil.hasNetwork(this.contextRef.get())) {
				ToastCompat.makeText(this.contextRef.get(), this.contextRef.get().getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
				return;
			}
			// From here every path must clear this flag again: the consumers below, the ad
			// listener, or showGetScoreAd after request code 1.
			LoadingDialogManager.getInstance().setLoading(true);
			EventBus.getDefault().post(new AppEvent("event_show_loading_anim"));
			this.lastCheckTimeMs = SystemClock.elapsedRealtime();
			AppLogger.log("startDailyCheckByServer start: " + System.currentTimeMillis());

			final VpnCloudApi instance = VpnCloudApi.getInstance();
			// The single item only triggers the CheckinFunction flatMap; its emissions reach the
			// first consumer as GainInfo.
			instance.withTokenRetry(io.reactivex.Observable
			.just(SyncLock.LOCK)
			.flatMap(new CheckinFunction(instance)))
			.subscribeOn(io.reactivex.schedulers.Schedulers.io())
			.doOnComplete(
					new io.reactivex.functions.Action() {
				@Override
				public final void run() {
					// Runs on the io thread once the check-in stream completes, so blockingFirst
					// does not block the UI; any failure is swallowed and only skips the stats and
					// the save.
					if (!NetworkUtil.hasNetwork(DailySignInHelper.this.contextRef.get())) {
						return;
					}
					try {
						final io.reactivex.Observable<UserInfo> userInfo = VpnCloudApi.getInstance().getUserInfo();
						if (userInfo == null) {
							return;
						}
						final UserInfo info = userInfo.blockingFirst();
						if (info == null) {
							return;
						}
						// Elapsed ms since the request, narrowed to int for the stats call.
						final int elapsedRealtime = (int)(SystemClock.elapsedRealtime() - DailySignInHelper.this.lastCheckTimeMs);
						byte source = -1;
						// Stats source from the ad type: 4 gives 5, 3 gives 6, 1 gives 2, any
						// other value keeps -1; the error consumer repeats this table.
						switch (adType) {
							case 4:
								source = 5;
								break;

							case 3:
								source = 6;
								break;

							case 1:
								source = 2;
								break;
						}
						AdStats.recordDSCheckin(source, DailySignInHelper.this.quota, elapsedRealtime, info.getSigninDays());
						// The saved user info holds the last sign-in date that getLastSignInDate
						// reads; the event tells listeners to reload it.
						PrefManager.getInstance().saveUserInfo(info);
						EventBus.getDefault().post(new AppEvent("event_local_user_info_updated"));
					} catch (Throwable t) {
					}
				}
			}).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
				@Override
				public final void accept(Object o) {
					GainInfo gainInfo = (GainInfo)o;
					if (gainInfo != null) {
						AppLogger.log("startDailyCheckByServer end: " + System.currentTimeMillis());
						long currentTimeMillis = System.currentTimeMillis();
						final DailyRewardScheduler scheduler = DailyRewardScheduler.Holder.INSTANCE;
						// Now becomes the last award time, which needsSignInToday and
						// isSignedInToday compare with today.
						DailyRewardScheduler.setLastAwardTime(Long.valueOf(currentTimeMillis));
						PlanAwareVpnProxy.applyGainInfo(gainInfo);
						DailySignInHelper.this.quota = gainInfo.getGainedQuota();
						EventBus.getDefault().post(new AppEvent("event_update_quota"));
						final long elapsedRealtime = SystemClock.elapsedRealtime();
						// Within 10 seconds of the request: try to show an ad before the score screen
						if (elapsedRealtime - DailySignInHelper.this.lastCheckTimeMs <= 10000L) {
							// Example: the gain arrives 3000 ms after the request, so remainingMs
							// is 7000 and scoreTimeoutTask opens the screen at the 10 s mark
							// unless an ad callback cancels it first.
							final long remainingMs = 10000L - (elapsedRealtime - DailySignInHelper.this.lastCheckTimeMs);
							DailySignInHelper.this.handler.postDelayed(DailySignInHelper.this.scoreTimeoutTask, remainingMs);
							if (DailySignInHelper.this.contextRef.get() != null) {
								// Mapped once here and captured for the error report in onError.
								final int reportType = DailySignInHelper.mapAdType(adType);
								AdLoader.reportAdStatus((byte)reportType);
								AdLoader.showAdWithListener((Activity)DailySignInHelper.this.contextRef.get(), 1, new AdLoadListener() {
									@Override
									public final void onLoaded(final byte type) {
										EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
										// Cancels the pending timeout; if it already ran,
										// scoreShown is true and the screen is not opened again.
										DailySignInHelper.this.handler.removeCallbacks(DailySignInHelper.this.scoreTimeoutTask);
										if (!DailySignInHelper.this.scoreShown && DailySignInHelper.this.contextRef.get() != null) {
											Intent intent = new Intent(DailySignInHelper.this.contextRef.get(), GetScoreActivity.class);
											intent.putExtra("extra_quota", DailySignInHelper.this.quota);
											// The ad type is passed as the request code.
											ActivityLauncher.startForResult((Activity)DailySignInHelper.this.contextRef.get(), intent, adType);
											// Request code 1 returns to the main screen, whose
											// showGetScoreAd clears the flag.
											if (adType == 1) {
												return;
											}
										}
										LoadingDialogManager.getInstance().setLoading(false);
									}

									@Override
									public final void onError(final byte type, final int errorCode, final String message) {
										// Same cancel-or-skip rule as onLoaded, but the screen
										// opens at once through the handler rather than for a
										// result.
										DailySignInHelper.this.handler.removeCallbacks(DailySignInHelper.this.scoreTimeoutTask);
										if (!DailySignInHelper.this.scoreShown) {
											DailySignInHelper.this.handler.post(DailySignInHelper.this.showScoreTask);
										}
										AdLoader.reportAdError(type, (byte)reportType, errorCode, message);
										EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
										LoadingDialogManager.getInstance().setLoading(false);
									}
								});
							}
							// Returns past the setLoading(false) below; on this path the ad
							// listener or, after request code 1, showGetScoreAd clears the flag.
							return;
						}
						// Late result, past 10 s: no ad is tried; the animation stops, the screen
						// opens after retryDelayMs and an ad stat event is sent for the mapped
						// type.
						EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
						DailySignInHelper.this.handler.postDelayed(DailySignInHelper.this.showScoreTask, DailySignInHelper.this.retryDelayMs);
						new AdStatEvent((byte)DailySignInHelper.mapAdType(adType), (byte)5, (byte)0, (byte)0, "", 0).send();
					}
					// Reached on a null item and on the late path, so the flag is cleared here for
					// both.
					LoadingDialogManager.getInstance().setLoading(false);
				}
			}, new io.reactivex.functions.Consumer() {
				@Override
				public final void accept(Object o) {
					Throwable t = (Throwable)o;
					// Any failure stops the animation and clears scoreShown so the next check-in
					// starts fresh.
					DailySignInHelper.this.handler.post(DailySignInHelper.this.dismissLoadingTask);
					DailySignInHelper.this.scoreShown = false;
					if (t != null && t instanceof RetrofitException) {
						final RetrofitException ex = (RetrofitException)t;
						// Only HTTP errors carry a server body to inspect; other Retrofit kinds
						// get the unstable-network toast below.
						if (ex.getKind() == RetrofitException.Kind.HTTP) {
							final CloudError cloudError = ex.getErrorBodyAs(CloudError.class);
							if (cloudError != null) {
								if (cloudError.getDetailError() != null) {
									// Detail code 3 only posts the date-invalid screen event; 100,
									// 101 and every other code go to the branches that follow.
									if (cloudError.getDetailError().getCode() == 3) {
										EventBus.getDefault().post(new AppEvent("event_show_date_invalid_screen"));
									} else if (cloudError.getDetailError().getCode() == 100) {
										final DailyRewardScheduler scheduler = DailyRewardScheduler.Holder.INSTANCE;
										// Code 100 records now as the award time before the
										// dialog, so the sign-in checks see an award time of
										// today.
										DailyRewardScheduler.setLastAwardTime(Long.valueOf(System.currentTimeMillis()));
										final Context dialogContext = DailySignInHelper.this.contextRef.get();
										if (dialogContext != null) {
											new CheckedTitleDialog(dialogContext).show();
										}
										new ButtonClickEvent((byte)5, (byte)1).send();
										byte source = -1;
										switch (adType) {
											case 4:
												source = 5;
												break;

											case 3:
												source = 6;
												break;

											case 1:
												source = 2;
												break;
										}
										AdStats.recordDSCheckinResult(source, (byte)3);
									} else if (cloudError.getDetailError().getCode() == 101) {
										// Code 101 toasts through the application context, so it
										// does not depend on the weak context.
										Context application = FreeVPNApplication.getInstance();
										ToastCompat.makeText(application, application.getString(R.string.vpn_dialog_checked_title), Toast.LENGTH_LONG).show();
									} else {
										// Other codes go to stats as a byte; 127 and above become
										// 2, since a cast of 200, for example, would give -56.
										byte result = (byte)cloudError.getDetailError().getCode().intValue();
										if (cloudError.getDetailError().getCode() >= 127) {
											result = 2;
										}
										byte source = -1;
										switch (adType) {
											case 4:
												source = 5;
												break;

											case 3:
												source = 6;
												break;

											case 1:
												source = 2;
												break;
										}
										AdStats.recordDSCheckinResult(source, result);
									}
								}
							}
						} else {
							if (DailySignInHelper.this.contextRef.get() != null) {
								ToastCompat.makeText(DailySignInHelper.this.contextRef.get(), DailySignInHelper.this.contextRef.get().getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG).show();
							}
							final long elapsedRealtime = SystemClock.elapsedRealtime();
							// A result is recorded only when at least 10 s passed since the
							// request; quicker failures show just the toast.
							if (elapsedRealtime - DailySignInHelper.this.lastCheckTimeMs >= 10000L) {
								byte source = -1;
								switch (adType) {
									case 4:
										source = 5;
										break;

									case 3:
										source = 6;
										break;

									case 1:
										source = 2;
										break;
								}
								AdStats.recordDSCheckinResult(source, (byte)1);
							}
						}
					} else {
						// A non-Retrofit throwable is handled like a non-HTTP network failure.
						if (DailySignInHelper.this.contextRef.get() != null) {
							ToastCompat.makeText(DailySignInHelper.this.contextRef.get(), DailySignInHelper.this.contextRef.get().getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG).show();
						}
						final long elapsedRealtime2 = SystemClock.elapsedRealtime();
						if (elapsedRealtime2 - DailySignInHelper.this.lastCheckTimeMs >= 10000L) {
							byte source = -1;
							switch (adType) {
								case 4:
									source = 5;
									break;

								case 3:
									source = 6;
									break;

								case 1:
									source = 2;
									break;
							}
							AdStats.recordDSCheckinResult(source, (byte)1);
						}
					}
					// Every error path ends here, clearing the loading flag set at the start.
					LoadingDialogManager.getInstance().setLoading(false);
				}
			});
		}

		/**
		 * Ad type for ad reporting: 1 and 4 stay as they are, any other value, 3 included, becomes
		 * 2.
		 */
		static int mapAdType(final int adType) {
			if (adType == 1) {
				return 1;
			}
			if (adType == 4) {
				return 4;
			}
			return 2;
		}

		/**
		 * Loads one ad and shows it only if its controller reports ready; the loading flag is
		 * cleared on ready and on error, ending the loading left on by the request-code-1 path.
		 */
		public static void showGetScoreAd(final Context context, final int adType) {
			final int mapAdType = mapAdType(adType);
			AdLoader.reportAdStatus((byte)mapAdType);
			AdLoader.loadAd(context, 1, new AdEventListener() {
				@Override
				public final void onAdReady(final byte type, final AdController adController) {
					if (adController != null && adController.isReady()) {
						adController.show(context);
						AdLoader.reportAdEvent(adController.getType(), (byte)mapAdType);
					}
					LoadingDialogManager.getInstance().setLoading(false);
				}

				@Override
				public final void onErrorDetail(final byte type, final int errorCode, final String message) {
					AdLoader.reportAdError(type, (byte)mapAdType, errorCode, message);
					LoadingDialogManager.getInstance().setLoading(false);
				}
			});
		}

		/**
		 * Parses the stored user info's last sign-in date; with no stored user info it parses an
		 * empty string.
		 */
		public static Date getLastSignInDate() {
			final UserInfo userInfo = PrefManager.getInstance().getUserInfo();
			return DateUtil.parse(userInfo != null ? userInfo.getLastSigninDate() : "");
		}

		/**
		 * True when either the stored award time or the last sign-in date falls on a day other
		 * than today.
		 */
		public static boolean needsSignInToday() {
			final Date today = DateUtil.today();
			final DailyRewardScheduler scheduler = DailyRewardScheduler.Holder.INSTANCE;
			final long lastAwardTime = DailyRewardScheduler.getLastAwardTime();
			return !DateUtil.isSameDay(new Date(lastAwardTime), today) || !DateUtil.isSameDay(getLastSignInDate(), today);
		}

		/**
		 * Both dates must be on or after today's day; when the last sign-in date can't be read,
		 * the award time stands in, so only the award time is checked.
		 */
		public static boolean isSignedInToday() {
			final long currentTimeMillis = System.currentTimeMillis();
			final Date date = new Date(currentTimeMillis);
			final DailyRewardScheduler scheduler = DailyRewardScheduler.Holder.INSTANCE;
			final long lastAwardTime = DailyRewardScheduler.getLastAwardTime();
			final Date awardDate = new Date(lastAwardTime);
			Date date2 = awardDate;
			final Date lastSignInDate = getLastSignInDate();
			if (lastSignInDate != null) {
				date2 = lastSignInDate;
			}
			return DateUtil.isSameOrAfterDay(awardDate, date) && DateUtil.isSameOrAfterDay(date2, date);
		}

		public static boolean shouldShowSignInPrompt(final boolean force) {
	        // The prompt-on-launch setting defaults to true; a forced call skips reading it.
	        if (force || PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true)) {
	            final long currentTimeMillis = System.currentTimeMillis();
	            final Date date = new Date(currentTimeMillis);
	            PrefManager.getInstance();
	            final long lastSignInPromptTime = PrefManager.getLastSignInPromptTime();
	            final Date date2 = new Date(lastSignInPromptTime);
	            // Due when not signed in today; a forced call ignores the last prompt time, else
	            // the prompt shows once a day.
	            if (force) {
	                return !isSignedInToday();
	            }
	            return !isSignedInToday() && !DateUtil.isSameOrAfterDay(date2, date);
	        }
	        return false;
	    }
	}
