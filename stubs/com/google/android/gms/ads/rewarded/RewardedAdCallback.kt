// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdCallback of the Google Mobile Ads SDK (no reward item: nothing reads it).
package com.google.android.gms.ads.rewarded

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onUserEarnedReward() {}
    open fun onRewardedAdClosed() {}
}
