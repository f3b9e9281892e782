package app.support

import android.util.Log
import app.quiz.game.support.interstitialCallMode
import app.quiz.game.support.interstitialFreeStepsFirstMode
import app.quiz.game.support.interstitialFreeStepsSecondMode
import app.quiz.viewmodel.MainViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.prirovex.milyoncu.view.MainActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.DisposableHandle

/**
 * Ads of the game: the view model's interstitial, paced by the remote config, the banner of the
 * activity bound by [initAdSession], and rewarded ads.
 *
 * Pacing: in the first call mode an interstitial is due once the game steps counted in
 * `interstitialCountForFirstMode` reach the free steps; in the second mode once the games counted
 * in `interstitialCountForSecondMode` reach theirs. Showing one resets the active counter.
 */
object AdManager {

    private var session: WeakReference<MainActivity>? = null
    private var showing = false
    private var whenClosed: ((AdAction) -> Unit)? = null
    private var showAfterDialog = false

    /** Loads the interstitial unless one is loaded, loading or on screen. */
    fun loadInterstitial(vm: MainViewModel) {
        val ad = vm.interstitialAd
        if (showing || ad.isLoaded || ad.isLoading) return
        ad.adListener = interstitialListener(vm)
        ad.loadAd(AdRequest.Builder().build())
    }

    /**
     * Binds the activity whose banner the game screens use, and readies an interstitial. The
     * returned disposable unbinds it.
     */
    fun initAdSession(activity: MainActivity?, vm: MainViewModel): DisposableHandle {
        val ref = WeakReference<MainActivity>(activity)
        session = ref
        showAfterDialog = false
        loadInterstitial(vm)
        return object : DisposableHandle {
            override fun dispose() {
                if (session === ref) session = null
            }
        }
    }

    /** Loads the banner of the bound activity; `vm.loading` shows it once it has an ad. */
    fun showBannerIfRequested(vm: MainViewModel) {
        val adView = session?.get()?.adView ?: return
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                vm.loading.value = true
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(AppConstants.logTag, "Banner failed to load, error $errorCode")
                vm.loading.value = false
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Counts a game step and shows the interstitial if it is due. One not loaded yet is loaded,
     * and the next request shows it (the counter stays due until then).
     */
    fun showInterstitialNowOrOnNextRequestViaPage(vm: MainViewModel) {
        countStep(vm)
        showInterstitial(vm)
    }

    /** Counts a game step, shows the interstitial if it is due and loaded, then runs [onDone]. */
    fun showInterstitialIfLoaded(vm: MainViewModel, onDone: () -> Unit) {
        countStep(vm)
        if (isDue(vm)) show(vm) { onDone() } else onDone()
    }

    /** The game has ended: the interstitial, if due, shows when the result dialog closes. */
    fun showNewInterstitialAfter(vm: MainViewModel) {
        showAfterDialog = true
        loadInterstitial(vm)
    }

    /** The result dialog closes: shows the interstitial that [showNewInterstitialAfter] asked for, if due. */
    fun notifyDialogClosed(vm: MainViewModel) {
        if (!showAfterDialog) return
        showAfterDialog = false
        showInterstitial(vm)
    }

    /** Shows the interstitial if it is due; one due but not loaded yet is loaded. */
    fun showInterstitial(vm: MainViewModel) {
        if (isDue(vm)) show(vm) {}
    }

    /** Shows the interstitial whatever the pacing; [callback] gets what became of it. */
    fun showInterstitialWithCallback(vm: MainViewModel, callback: (AdAction) -> Unit) {
        show(vm, callback)
    }

    /** A rewarded ad was watched: both counters go back by [steps]. */
    fun applyReward(vm: MainViewModel, steps: Int) {
        vm.setFirstModeCount(maxOf(0, vm.interstitialCountForFirstMode - steps))
        vm.setSecondModeCount(maxOf(0, vm.interstitialCountForSecondMode - steps))
    }

    /**
     * Loads and shows a rewarded ad. [onOpened] runs when it opens, [onRewarded] when it closes
     * (true if the reward was earned); [onLoadResult] gets ACTION_WASNT_OPENED when none could be
     * shown.
     */
    fun showRewardedAd(
        activity: MainActivity?,
        vm: MainViewModel,
        onOpened: () -> Unit = {},
        onRewarded: (Boolean) -> Unit,
        onLoadResult: (AdAction) -> Unit
    ) {
        if (activity == null) {
            onLoadResult(AdAction.ACTION_WASNT_OPENED)
            return
        }
        val ad = RewardedAd(activity, AdConfig.REWARDED_AD_UNIT_ID)
        ad.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                if (activity.isFinishing) return
                var earned = false
                ad.show(activity, object : RewardedAdCallback() {
                    override fun onRewardedAdOpened() = onOpened()

                    override fun onUserEarnedReward() {
                        earned = true
                    }

                    override fun onRewardedAdClosed() = onRewarded(earned)
                })
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                Log.d(AppConstants.logTag, "Rewarded ad failed to load, error $errorCode")
                onLoadResult(AdAction.ACTION_WASNT_OPENED)
            }
        })
    }

    private fun countStep(vm: MainViewModel) = vm.setFirstModeCount(vm.interstitialCountForFirstMode + 1)

    private fun isDue(vm: MainViewModel): Boolean = when (vm.remoteConfig.interstitialCallMode()) {
        InterstitialMode.FIRST_MODE ->
            vm.interstitialCountForFirstMode >= vm.remoteConfig.interstitialFreeStepsFirstMode()
        InterstitialMode.SECOND_MODE ->
            vm.interstitialCountForSecondMode >= vm.remoteConfig.interstitialFreeStepsSecondMode()
    }

    /** Shows the loaded interstitial and resets the active counter; without one, loads one. */
    private fun show(vm: MainViewModel, callback: (AdAction) -> Unit) {
        val ad = vm.interstitialAd
        if (showing || !ad.isLoaded) {
            loadInterstitial(vm)
            callback(AdAction.ACTION_WASNT_OPENED)
            return
        }
        when (vm.remoteConfig.interstitialCallMode()) {
            InterstitialMode.FIRST_MODE -> vm.setFirstModeCount(0)
            InterstitialMode.SECOND_MODE -> vm.setSecondModeCount(0)
        }
        showing = true
        whenClosed = callback
        ad.adListener = interstitialListener(vm)
        ad.show()
    }

    private fun interstitialListener(vm: MainViewModel) = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d(AppConstants.logTag, "Interstitial failed to load, error $errorCode")
        }

        override fun onAdClosed() {
            showing = false
            val callback = whenClosed
            whenClosed = null
            callback?.invoke(AdAction.ACTION_CLOSED)
            loadInterstitial(vm)
        }
    }
}
