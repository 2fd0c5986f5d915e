/*
 * Shares rewarded-ad state across the process. One LiveData carries the currently loaded ad, or
 * null when none is ready. Reward amounts are a config multiplier times the current user duration
 * stored in PrefManager.
 */
package com.cmcm.freevpn.advertise.provider

import android.arch.lifecycle.MutableLiveData
import com.cmcm.freevpn.events.Duration
import com.cmcm.freevpn.pref.PrefManager
import com.cmsecurity.essential.config.CubeCfgDataWrapper
import com.google.android.gms.ads.reward.RewardedVideoAd

object RewardAdState {
    private val rewardedAdLiveData: MutableLiveData<RewardedVideoAd> = MutableLiveData()
    @JvmStatic
    fun getRewardedAdLiveData()  = rewardedAdLiveData

    @JvmStatic
    val boostLiveData : MutableLiveData<Int> = MutableLiveData()

    @JvmStatic
    fun getRewardAmount(duration: Duration) : Int{
        // For example, SHORT with the default multiplier 2 and a stored duration of 30 gives 60.
        return getBoostForDuration(duration) * PrefManager.getInstance().getCurrentUserDuration()
    }

    @JvmStatic
    fun getBoostForDuration(duration: Duration): Int{
        return when(duration){
            Duration.SHORT -> CubeCfgDataWrapper.getInt("cmvpn_ad", "reward_ad_boost", 2)
            Duration.MEDIUM -> CubeCfgDataWrapper.getInt("cmvpn_ad", "reward_ad_boost_medium", 3)
            else -> CubeCfgDataWrapper.getInt("cmvpn_ad", "reward_ad_boost_long", 4)
        }
    }

    @JvmStatic
    fun isRewardedAdReady(): Boolean{
        // A null value, meaning no ad has loaded or it was cleared, counts as not ready. Otherwise
        // the ad itself is asked.
        val ad = rewardedAdLiveData.value ?: return false
        return ad.isLoaded()
    }
}
