// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback of the Google Mobile Ads SDK.
package com.google.android.gms.ads.rewarded

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}
