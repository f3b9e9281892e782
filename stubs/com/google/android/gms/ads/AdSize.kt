// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK.
package com.google.android.gms.ads

class AdSize private constructor() {

    companion object {
        /** The smart banner: full width, height chosen by the screen. */
        val SMART_BANNER = AdSize()
    }
}
