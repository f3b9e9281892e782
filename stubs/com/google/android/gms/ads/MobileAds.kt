// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK: serves no real ads.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {

    /**
     * Set by tests only. While false (always, outside tests) every ad load fails with
     * [AdRequest.ERROR_CODE_NO_FILL]; while true every load succeeds.
     */
    @JvmStatic
    var testFill = false

    /** Nothing to set up here. */
    @JvmStatic
    fun initialize(context: Context, appId: String) {
    }

    /** Ads report on the main thread after the call returns, as the SDK does. */
    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
