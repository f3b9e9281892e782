// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK: loads only when a test sets MobileAds.testFill.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {

    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var destroyed = false

    fun loadAd(request: AdRequest) {
        checkNotNull(adUnitId) { "The ad unit ID must be set on AdView before loadAd is called." }
        MobileAds.post {
            if (destroyed) return@post
            if (MobileAds.testFill) adListener?.onAdLoaded()
            else adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    /** No refresh timer runs here, so there is nothing to pause or resume. */
    fun pause() {}

    fun resume() {}

    fun destroy() {
        destroyed = true
        adListener = null
    }
}
