// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd of the Google Mobile Ads SDK: loads only when a test sets MobileAds.testFill.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

class RewardedAd(context: Context, adUnitId: String) {

    private var isLoaded = false

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        MobileAds.post {
            isLoaded = MobileAds.testFill
            if (isLoaded) callback.onRewardedAdLoaded()
            else callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    /** Does nothing unless the ad is loaded; an ad is shown once. */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) return
        isLoaded = false
        MobileAds.post {
            callback.onRewardedAdOpened()
            callback.onUserEarnedReward()
            callback.onRewardedAdClosed()
        }
    }
}
