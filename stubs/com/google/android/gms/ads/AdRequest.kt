// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
