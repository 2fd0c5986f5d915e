/*
 * Keeps a queue of native ad cards loaded for one activity and hands them out on request. loadCard
 * reuses the queue's head when it already carries an ad controller; otherwise it builds a new card
 * and appends it once its load reports ready. takeCard moves the head into pendingCards, and
 * destroy releases both lists. loadSplashAd wraps loadCard in an RxJava Single with a timeout and
 * delivers the result on the main thread through SplashAdObserver, which stores its Disposable in
 * this manager so cancelLoad can stop it.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;

import com.cmcm.freevpn.advertise.api.AdController;
import com.cmcm.freevpn.advertise.api.AdEventListener;
import com.cmcm.freevpn.card.ad.NativeAdCard;
import com.cmsecurity.essential.config.RemoteConfig;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 广告卡片的预加载管理.
 */
public class AdCardManager {
    /**
     * Remote-config value under cm_vpn with 5 passed as the fallback; loadSplashAd uses it as a
     * timeout in seconds.
     */
    public static int getSplashLoadingTimeout() {
        return RemoteConfig.getInt("cm_vpn", "cloud_splash_ad_loading_timeout", 5);
    }

    /**
     * Remote-config value under cm_vpn with 5 passed as the fallback.
     */
    public static int getSplashShowingDuration() {
        return RemoteConfig.getInt("cm_vpn", "cloud_splash_ad_showing_duration", 5);
    }

    /**
     * Remote-config value under cm_vpn with 15 passed as the fallback.
     */
    public static int getGiftLoadingTimeout() {
        return RemoteConfig.getInt("cm_vpn", "cloud_gift_ad_loading_timeout", 15);
    }

    private static final String TAG = AdCardManager.class.getSimpleName();

    /**
     * Cards whose load reported ready, in arrival order. The head is what loadCard and
     * loadSplashAd inspect, and load callbacks append to it, so it is a concurrent queue.
     */
    public ConcurrentLinkedQueue<NativeAdCard> loadedCards;
    /**
     * Cards given out by takeCard. They are kept only so releasePendingCards can destroy them;
     * this is a plain list and may hold null.
     */
    private ArrayList<NativeAdCard> pendingCards;
    /**
     * Held weakly so the manager does not keep the activity alive; once it is collected, loadCard
     * starts no new loads.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Observer created by the latest loadSplashAd call.
     */
    public SingleObserver<AdController> adObservable;
    /**
     * Set by SplashAdObserver.onSubscribe; cancelLoad disposes it.
     */
    public Disposable disposable;

    public AdCardManager(Activity activity) {
        loadedCards = new ConcurrentLinkedQueue<>();
        pendingCards = new ArrayList<>();
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Removes the head and records it in pendingCards for later release. On an empty queue it
     * returns null and records null.
     */
    public final NativeAdCard takeCard() {
        NativeAdCard adCard = loadedCards.poll();
        pendingCards.add(adCard);
        return adCard;
    }

    /**
     * Destroys each handed-out card and swallows per-card exceptions, so one failing card, or a
     * null entry, does not stop the rest.
     */
    public final void releasePendingCards() {
        for (NativeAdCard adCard : pendingCards) {
            try {
                adCard.destroy();
                adCard.clearActivity();
            } catch (Exception ignored) {
            }
        }
        pendingCards.clear();
    }

    /**
     * Destroys every queued card the same way and then empties the queue.
     */
    public final void releaseLoadedCards() {
        for (NativeAdCard adCard : loadedCards) {
            try {
                adCard.destroy();
                adCard.clearActivity();
            } catch (Exception ignored) {
            }
        }
        loadedCards.clear();
    }

    /**
     * Loads a card as loadCard does and hands the head of the queue to onLoaded, or the error to
     * onFailed, on the main thread. A load still running is cancelled first, and one that gives
     * nothing within the splash loading timeout fails with a TimeoutException.
     */
    public final void loadSplashAd(final io.reactivex.functions.Consumer<NativeAdCard> onLoaded,
                                   io.reactivex.functions.Consumer<Throwable> onFailed) {
        // Disposes any earlier splash load so its observer cannot fire after this new one replaces
        // adObservable.
        cancelLoad();
        // Peeks rather than polls, so the card stays queued until the caller takes it with
        // takeCard. If the queue is empty at this point, onLoaded is not called.
        adObservable = new SplashAdObserver(this, new io.reactivex.functions.Consumer<AdController>() {
            @Override
            public void accept(AdController adController) throws Exception {
                NativeAdCard card = loadedCards.peek();
                if (card != null) {
                    onLoaded.accept(card);
                }
            }
        }, onFailed);
        // The load starts only on subscribe. tryOnError drops errors that arrive after a timeout
        // or dispose instead of sending them to RxJava's global handler. With a timeout of 5,
        // silence for 5 seconds gives onFailed a TimeoutException.
        io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<AdController>() {
            @Override
            public void subscribe(final io.reactivex.SingleEmitter<AdController> emitter) {
                loadCard(new SplashAdListener(AdCardManager.this,
                        result -> emitter.onSuccess((AdController) result),
                        error -> emitter.tryOnError((Throwable) error)));
            }
        }).timeout(getSplashLoadingTimeout(), java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(adObservable);
    }

    /**
     * Stops waiting for the load started by loadSplashAd; its callbacks are not called.
     */
    public final void cancelLoad() {
        // Null before the first splash load; already-disposed subscriptions are left alone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public final void destroy() {
        releasePendingCards();
        releaseLoadedCards();
    }

    /**
     * If the head card already holds a controller, the listener is told synchronously and nothing
     * loads. A head whose ad is null causes a new card to be appended behind it.
     */
    public final void loadCard(final AdEventListener listener) {
        NativeAdCard adCard = loadedCards.peek();
        AdController adController = adCard == null ? null : adCard.ad;

        if (adController != null) {
            if (listener != null) {
                listener.onAdReady(adController.getType(), adController);
            }
        } else {
            // With the activity gone, neither listener callback ever runs; loadSplashAd then ends
            // only through its timeout.
            Activity activity = activityRef.get();
            if (activity != null) {
                final NativeAdCard card = new NativeAdCard(activity, R.layout.open_app_ad_card_layout);
                card.setActivity(activity);
                card.setAdType((byte) 10);
                card.inflateLayout();
                // The status report goes out before load, one per new card created.
                AdPreloader.reportAdStatus((byte) 10);
                card.load(new AdEventListener() {
                    @Override
                    public void onAdReady(byte adType, AdController adController) {
                        // The card is queued before the listener runs, so loadSplashAd's peek can
                        // find it when the queue was empty.
                        loadedCards.add(card);
                        if (listener != null) {
                            listener.onAdReady(adType, adController);
                        }
                    }

                    @Override
                    public void onErrorDetail(byte adType, int error, String message) {
                        // A failed card is never queued, so neither release method will destroy
                        // it.
                        if (listener != null) {
                            listener.onErrorDetail(adType, error, message);
                        }
                    }
                });
            }
        }
    }
}
