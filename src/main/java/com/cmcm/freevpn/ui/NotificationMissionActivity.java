/*
 * Runs a short-lived screen that either forwards straight to the main tab screen or, when the
 * intent's launch_behavior extra is 2, claims the gift named by gift_id and then shows the gained
 * score. The claim chain in onStart stores the cloud result in gainInfo, loads an ad into
 * loadedAd, and then opens GetScoreActivity through showGetScore. On return, onActivityResult
 * shows that ad, if one is held, before goToMain finishes this activity. A failed claim shows a
 * toast and calls goToMain. Lifecycle callbacks keep the loading overlay in step, and onDestroy
 * disposes the claim chain and clears AdLoader's cache.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdDisplayListener;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.analytics.AdStats;
import com.cmcm.freevpn.analytics.ClickReport;
import com.cmcm.freevpn.cloud.GiftClaimFunction;
import com.cmcm.freevpn.cloud.VpnCloudApi;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.SyncLock;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.concurrent.TimeUnit;

public class NotificationMissionActivity extends BaseAppCompatActivity {

    private static final String TAG = NotificationMissionActivity.class.getSimpleName();
    @BindView(R.id.loading_progress_view)
    VPNLoadingView mLoadingProgressView;
    @BindView(R.id.loading_view)
    View mLoadingView;
    /**
     * Claim result set by the chain's doOnNext and read when the score page opens; it stays null
     * if the claim fails.
     */
    GainInfo gainInfo;
    /**
     * Ad handed over by the load step; while it is null, onResume shows the spinner and
     * onActivityResult goes straight to main.
     */
    AdController loadedAd;
    /**
     * Non-null once the claim chain has been subscribed; onStart checks it to avoid a second claim
     * and onDestroy disposes it.
     */
    io.reactivex.disposables.Disposable mClaimDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_mission);
        ButterKnife.bind(this);
        // A missing gift_id reads as -1, so the click report then carries the text "-1".
        int giftId = getIntent().getIntExtra("gift_id", -1);
        ClickReport clickReport = new ClickReport((byte) 6, (byte) 2, String.valueOf(giftId));
        clickReport.report();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Without an intent or the extra, the behaviour defaults to 1, which goes straight to main
        // like 3 and every unlisted value.
        int launchBehavior = intent != null ? intent.getIntExtra("launch_behavior", 1) : 1;
        switch (launchBehavior) {
            case 1:
            case 3: {
                initAds();
                goToMain();
                break;
            }
            case 2: {
                // onStart runs again when the user returns from GetScoreActivity, because
                // launching it stops this activity; the guard keeps the gift from being claimed
                // twice.
                if (mClaimDisposable != null) {
                    // The claim was already started by an earlier onStart.
                    break;
                }
                // A missing id is passed to GiftClaimFunction as -1.
                int giftId = getIntent().getIntExtra("gift_id", -1);
                // The claim runs on the io scheduler and the rest of the chain observes on the
                // main thread, so the toasts, view changes and activity launches in the handlers
                // happen on the UI thread.
                VpnCloudApi cloudApi = VpnCloudApi.getInstance();

                // Claim the gift, then load the ad that is shown after the score page.
                mClaimDisposable = cloudApi.withTokenRetry(io.reactivex.Observable.just(SyncLock.LOCK)
                        .flatMap(new GiftClaimFunction(cloudApi, giftId))).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMap(gainInfo -> {
                            // Results arrive here on the main thread. The timeout that follows
                            // turns a claim taking over 15 seconds into a TimeoutException, which
                            // is not a RetrofitException and so gets the generic unstable-internet
                            // toast below.
                            return io.reactivex.Observable.just(gainInfo);
                        })
                        .timeout(15, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(gainInfo -> {
                            // Keep the claim result for the score page.
                            this.gainInfo = gainInfo;
                            // The lambda parameter shadows the field, hence this.gainInfo above;
                            // applyGainInfo receives the same result before the success stat is
                            // sent.
                            PlanAwareVpnProxy.applyGainInfo(gainInfo);

                            // The success report carries the gained quota; the failure report
                            // below sends -1 in that slot.
                            AdStats fmStats = new AdStats((byte) 7,
                                    (byte) 1,
                                    gainInfo.getGainedQuota(),
                                    (byte) -1);
                            fmStats.report();

                        })
                        .doOnError(throwable -> {
                            AdStats fmStats = new AdStats((byte) 7,
                                    (byte) 2,
                                    -1,
                                    (byte) -1);
                            fmStats.report();

                            // Only an HTTP-kind RetrofitException has its error body parsed;
                            // network failures, timeouts and any other throwable leave exception
                            // null and get the generic toast.
                            RetrofitException exception = null;
                            if (throwable instanceof RetrofitException) {
                                RetrofitException httpException = (RetrofitException) throwable;
                                if (httpException.getKind() == RetrofitException.Kind.HTTP) {
                                    exception = httpException;
                                }
                            }

                            if (exception == null) {
                                ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG).show();
                            } else {
                                // A body that can't be read as CloudError yields null and the same
                                // generic toast.
                                CloudError error = exception.getErrorBodyAs(CloudError.class);
                                if (error == null) {
                                    ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG).show();
                                } else {
                                    // Detail codes 170, 171 and any unlisted code show their
                                    // message and then call initAds; code 3 only shows its toast.
                                    int detailCode = error.getDetailError().getCode();
                                    switch (detailCode) {

                                        case 170: {
                                            ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_cloud_noti_not_found), Toast.LENGTH_LONG).show();
                                            initAds();
                                            break;
                                        }

                                        case 171: {
                                            ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_cloud_noti_claimed), Toast.LENGTH_LONG).show();
                                            initAds();
                                            break;
                                        }

                                        case 3: {
                                            ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_error_system_time_incorrect), Toast.LENGTH_LONG).show();
                                            break;
                                        }

                                        default: {
                                            ToastCompat.makeText(NotificationMissionActivity.this, getResources().getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG).show();
                                            initAds();
                                            break;
                                        }
                                    }
                                }
                            }

                            // After the toast, every failure path ends here, so the activity
                            // finishes. The error then reaches the next doOnError, which opens the
                            // score page only if gainInfo was set.
                            goToMain();
                        })
                        .flatMap(v -> {
                            // Start to load the ad; an error is used on timeout.
                            io.reactivex.Observable<AdController> obs = io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<AdController>() {
                                @Override
                                public void subscribe(final io.reactivex.ObservableEmitter<AdController> ons) {
                                    // AdLoadEmitter turns the loader's callback into one onNext
                                    // plus onComplete, or an error. The 15-second timeout below
                                    // fails the inner observable if neither comes.
                                    AdLoader.loadAd(NotificationMissionActivity.this,
                                            6,
                                            new AdLoadEmitter(ons));
                                }
                            });

                            // The inner observable is subscribed and observed on the main thread,
                            // so AdLoader.loadAd is called from the UI thread.
                            return obs.timeout((long) 15, TimeUnit.SECONDS)
                                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .unsubscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                        })
                        .doOnError(throwable -> {
                            // The ad failed to load; still show the gained score.
                            if (gainInfo != null) {
                                // Ad errors and ad timeouts still open the score page, but with
                                // loadedAd left null, so onActivityResult then goes straight to
                                // main.
                                showGetScore(gainInfo);
                            }
                        })
                        .subscribe(ad -> {
                            // Storing the ad before opening the score page lets onActivityResult
                            // show it on return.
                            loadedAd = ad;
                            showGetScore(gainInfo);
                        }, throwable -> {
                            // Ignore this loading error since the gain action is the main thing.
                        });
                break;
            }
            default: {
                initAds();
                goToMain();
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the overlay once the score page or the main screen covers this one; onResume shows
        // it again while no ad is held.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner runs while the claim and the ad are pending; once an ad is held, the overlay
        // stays hidden.
        if (loadedAd == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingProgressView.startLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the animation stops here; visibility is left to onStop and hideLoading.
        mLoadingProgressView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        if (mClaimDisposable != null) {
            // Disposing cuts off the claim or ad load if the activity goes away first, so none of
            // the chain's handlers run after destroy.
            mClaimDisposable.dispose();
        }
        AdLoader.clearAdCache();
        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is the one showGetScore uses; other codes and a non-OK result leave
            // the activity where it is.
            case 2: {
                if (resultCode == RESULT_OK) {
                    if (loadedAd == null) {
                        goToMain();
                    } else {
                        // The listener goes to main only after the ad has been displayed, then
                        // detaches itself.
                        loadedAd.setListener(new AdDisplayListener() {
                            @Override
                            public void onDisplayed() {
                                goToMain();
                                loadedAd.setListener(null);
                            }
                        });
                        loadedAd.show(this);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back key is ignored.
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{R.id.root_layout};
    }

    final void goToMain() {
        // hideLoading runs first, so the overlay and its animation are off before this activity
        // finishes.
        hideLoading();

        Intent intent = new Intent(NotificationMissionActivity.this, MainActivityPagerSlidingTab.class);
        intent.putExtra("entry_from", 7);
        ActivityLauncher.launch(NotificationMissionActivity.this, intent);
        // The fade must be set right after launching to apply to this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // finish removes this screen, so the main screen is not stacked above it.
        finish();
    }

    final void hideLoading() {
        mLoadingProgressView.stopLoading();
        mLoadingView.setVisibility(View.GONE);
    }

    final void showGetScore(GainInfo info) {
        // initAds reports event 1006 before the score page opens.
        initAds();

        hideLoading();
        Intent toGetScore = new Intent(this, GetScoreActivity.class);
        toGetScore.putExtra("extra_quota", info.getGainedQuota());
        // Request code 2 routes the return to onActivityResult, where the held ad is shown before
        // going to main.
        startActivityForResult(toGetScore, 2);
    }

    /**
     * The loaded, empty and error outcomes each hand exactly one value to the emitter, followed by
     * onComplete.
     */
    static final class AdLoadEmitter extends AdLoadCallback {
        private io.reactivex.ObservableEmitter<? super AdController> emitter;

        AdLoadEmitter(io.reactivex.ObservableEmitter<? super AdController> emitter) {
            this.emitter = emitter;
        }

        @Override
        protected void onLoaded(AdController adController) {
            emitter.onNext(adController);
            emitter.onComplete();
        }

        @Override
        protected void onEmpty() {
            emitter.onNext(null);
            emitter.onComplete();
        }

        @Override
        public void onErrorDetail(byte noOfferType, int errorCode, String detailCode) {
            // The error report is sent after the emitter is failed, and the detail code is kept as
            // the exception's message.
            emitter.onError(new AdLoadException(noOfferType, errorCode, detailCode));
            emitter.onComplete();

            AdLoader.reportAdError(noOfferType, (byte) 9, errorCode, detailCode);
        }
    }

    /**
     * Splits ad results into a loaded ad and an empty result.
     */
    private static abstract class AdLoadCallback implements AdEventListener {
        protected abstract void onLoaded(AdController controller);
        protected abstract void onEmpty();

        @Override
        public final void onAdReady(byte adType, AdController controller) {
            // An ad counts as loaded only when the controller exists and reports isReady; a null
            // or not-ready controller goes to onEmpty.
            boolean isLoaded = controller != null && controller.isReady();
            if (!isLoaded) {
                onEmpty();
            } else {
                // The load report is sent only on this branch, after the subclass has received the
                // controller.
                onLoaded(controller);

                // log load report
                AdLoader.reportAdEvent(controller.getType(), (byte) 9);
            }
        }
    }

    /**
     * Carries the ad type and error code from onErrorDetail; it reaches the chain's error
     * handlers, which do not read its fields.
     */
    private static class AdLoadException extends Exception {
        private byte adType;
        private int errorCode;

        AdLoadException(byte adType, int errorCode, String errorMsg) {
            super(errorMsg);
            this.adType = adType;
            this.errorCode = errorCode;
        }
    }

    /**
     * Gets the StatsReporter instance and reports event 1006; it is called on the direct-to-main
     * branches, on several claim errors and before the score page opens.
     */
    static void initAds() {
        StatsReporter.getInstance();
        StatsReporter.reportEvent(1006);
    }
}
