package app.quiz.core.ads

import android.app.Activity
import android.os.Bundle
import app.quiz.core.ads.callback.ActivityCallback
import app.support.AdNetwork
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.lang.ref.WeakReference

/**
 * The activity's interstitial, shown from the start screen. The activity, an [ActivityCallback],
 * hears when the ad opens and closes, and is closed through it when a show asks to leave.
 */
class AdManager private constructor() {

    private var callback: WeakReference<ActivityCallback>? = null
    private var interstitial: InterstitialAd? = null
    private var network: AdNetwork? = null
    private var closePending = false
    private var reloadAfter = false

    private val listener = object : AdListener() {
        override fun onAdOpened() {
            callback?.get()?.onAdShown()
        }

        override fun onAdClosed() {
            val activity = callback?.get()
            activity?.onAdClosed()
            if (closePending) {
                closePending = false
                activity?.closeActivity()
            } else if (reloadAfter) {
                load()
            }
        }
    }

    /**
     * Binds [activity] (an [ActivityCallback]) and loads the interstitial of [interstitialUnitId]
     * when [network] is one this build serves. A pending exit saved by [saveState] is restored.
     */
    fun init(activity: Activity, savedInstanceState: Bundle?, network: AdNetwork?, interstitialUnitId: String, appId: String) {
        callback = WeakReference(activity as ActivityCallback)
        this.network = network
        if (savedInstanceState != null) closePending = savedInstanceState.getBoolean(KEY_CLOSE_PENDING)
        MobileAds.initialize(activity.applicationContext, appId)
        if (interstitial == null) {
            interstitial = InterstitialAd(activity.applicationContext).also {
                it.adUnitId = interstitialUnitId
                it.adListener = listener
            }
        }
        load()
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_CLOSE_PENDING, closePending)
    }

    /**
     * Shows the interstitial if it is loaded. [closeAfter]: close the activity when it closes, or
     * at once when there is none; [reloadAfter]: load the next one when it closes.
     */
    fun showInterstitial(activity: Activity?, closeAfter: Boolean, reloadAfter: Boolean) {
        if (showAdIfReady(activity, closeAfter, reloadAfter)) return
        if (closeAfter) (activity as? ActivityCallback)?.closeActivity() else load()
    }

    /** Shows the interstitial only if it is loaded; returns whether it did. */
    fun showAdIfReady(activity: Activity?, closeAfter: Boolean, reloadAfter: Boolean): Boolean {
        val ad = interstitial ?: return false
        if (activity == null || !ad.isLoaded) return false
        callback = WeakReference(activity as ActivityCallback)
        closePending = closeAfter
        this.reloadAfter = reloadAfter
        ad.show()
        return true
    }

    private fun load() {
        val ad = interstitial ?: return
        if (network == AdNetwork.ADMOB && !ad.isLoaded && !ad.isLoading) ad.loadAd(AdRequest.Builder().build())
    }

    companion object {
        private const val KEY_CLOSE_PENDING = "ad_manager_close_pending"
        private val shared by lazy { AdManager() }

        fun getInstance() = shared
    }
}
