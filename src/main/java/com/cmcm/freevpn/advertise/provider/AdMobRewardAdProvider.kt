/*
 * Loads an AdMob rewarded video for the lifetime of one Lifecycle owner and publishes the loaded
 * ad through RewardAdState's shared LiveData. The constructor registers the object both as
 * lifecycle observer and as ad listener, and resets that LiveData. ON_RESUME starts a load unless
 * an ad is already loaded. The load callbacks then post the ad or null and report the load time
 * through AdStatEvent. Finishing the video posts a PingRating over EventBus, and ON_DESTROY
 * detaches the listener and clears the LiveData.
 */
package com.cmcm.freevpn.advertise.provider

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.advertise.ads.AdUnits
import com.cmcm.freevpn.analytics.AdStatEvent
import com.cmcm.freevpn.events.PingRating
import com.cmcm.freevpn.util.AppLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import de.greenrobot.event.EventBus

class AdMobRewardAdProvider(private val lifecycle: Lifecycle) : LifecycleObserver, RewardedVideoAdListener{
    /**
     * Reset each time onResume requests an ad, so elapsedMillis measures how long that single load
     * took.
     */
    private var sessionStartTime: Long = System.currentTimeMillis()
    private var adOpenedTime: Long = 0
    var rewardedAd: RewardedVideoAd? = null
    /**
     * Keeps onResume from requesting again while an ad is loaded. It is cleared on close, on load
     * failure and on destroy.
     */
    private var adLoaded: Boolean = false

    init {
        getTag()
        AppLogger.init()
        lifecycle.addObserver(this)
        // setValue writes synchronously and must run on the main thread, unlike the postValue
        // calls in the listener callbacks.
        RewardAdState.getRewardedAdLiveData().setValue(null)
        rewardedAd = MobileAds.getRewardedVideoAdInstance(FreeVPNApplication.getInstance())

        rewardedAd?.setRewardedVideoAdListener(this)
    }

    private fun getTag(): String {
        return javaClass.simpleName
    }

    private fun elapsedMillis(): Int {
        // Caps the result at Int.MAX_VALUE so toInt() cannot wrap. For example, 3,000,000,000 ms
        // would otherwise become a negative Int.
        return if(System.currentTimeMillis() - sessionStartTime > Integer.MAX_VALUE) Integer.MAX_VALUE else (System.currentTimeMillis() - sessionStartTime).toInt()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        adLoaded = false
        // The listener is detached before the reference is dropped, so callbacks that arrive after
        // destroy no longer reach this instance.
        rewardedAd?.setRewardedVideoAdListener(null)
        rewardedAd = null
        RewardAdState.getRewardedAdLiveData().setValue(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        getTag()
        AppLogger.init()
    }

    // Requests a new reward ad once the owner is started and no ad is loaded yet
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        // After a close or a failed load, adLoaded is false and resuming loads a new ad. While an
        // ad is still loaded, resuming only logs.
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !adLoaded){
            sessionStartTime = System.currentTimeMillis()
            AdStatEvent(3, 4, 8, "").report()
            rewardedAd?.loadAd(
                "ca-app-pub-0000000000000000/0000000018",
                AdUnits.adRequest)
        }
        getTag()
        AppLogger.init()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getTag()
        AppLogger.init()
    }

    // ---- Reward ad listener methods ----

    override fun onRewardedVideoAdClosed() {
        // Clearing the flag here is what lets the next ON_RESUME request a fresh ad.
        adLoaded = false
        getTag()
        AppLogger.init()
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdLoaded() {
        sendRewardStat(true, elapsedMillis())
        adLoaded = true
        // postValue hands the ad to observers on the main thread, even if this callback ran on
        // another thread.
        RewardAdState.getRewardedAdLiveData().postValue(rewardedAd)
    }

    override fun onRewardedVideoAdOpened() {
        AdStatEvent(3, 1, 8, "").report()
        // Clearing the LiveData makes RewardAdState.isRewardedAdReady() return false while this ad
        // is showing. adLoaded stays true until close, so onResume does not reload in the
        // meantime.
        RewardAdState.getRewardedAdLiveData().postValue(null)
    }

    override fun onRewarded(rewardItem: RewardItem) {
        // Seconds since the time stored by onRewardedVideoStarted(). adOpenedTime starts at 0, so
        // this relies on that having run before the reward.
        val duration = (System.currentTimeMillis() - adOpenedTime) / 1000.0

        // For example, a reward 30,500 ms after the video started posts PingRating(30.5).
        EventBus.getDefault().post(PingRating(duration))
    }

    override fun onRewardedVideoStarted() {
        adOpenedTime = System.currentTimeMillis()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        sendRewardStat(false, elapsedMillis())
        adLoaded = false
        RewardAdState.getRewardedAdLiveData().postValue(null)
    }

    /**
     * Success and failure reports differ only in the second AdStatEvent argument. Both carry the
     * load time from elapsedMillis.
     */
    private fun sendRewardStat(loaded: Boolean, loadTime: Int) {
        if (loaded)
            AdStatEvent(3, 3, 8, 0, "", loadTime).report()
        else
            AdStatEvent(3, 2, 8, 0, "", loadTime).report()
    }
}
