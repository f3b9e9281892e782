// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK: loads only when a test sets MobileAds.testFill.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        checkNotNull(adUnitId) { "The ad unit ID must be set on InterstitialAd before loadAd is called." }
        isLoading = true
        MobileAds.post {
            isLoading = false
            if (MobileAds.testFill) {
                isLoaded = true
                adListener?.onAdLoaded()
            } else {
                adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
            }
        }
    }

    /** Does nothing unless an ad is loaded; an ad is shown once. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        MobileAds.post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}
