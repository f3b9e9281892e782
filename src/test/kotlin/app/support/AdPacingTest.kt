/*
 * Drives AdManager's interstitial and rewarded calls against MainViewModel's two pacing counters,
 * with MobileAds.testFill deciding whether an ad loads. model() writes the call mode into the
 * remote-config defaults and sets both counters before idling, so a test starts with a loaded
 * interstitial when fill is on. Callbacks that follow a shown ad run only once the main looper
 * idles. The tests use this to tell a shown ad from a skipped one.
 */
package app.support

import com.prirovex.milyoncu.view.FreshApp
import android.os.Looper
import app.quiz.viewmodel.MainViewModel
import com.google.android.gms.ads.MobileAds
import com.prirovex.milyoncu.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Interstitial pacing by the remote config (free steps 10 in the first mode, 3 games in the second). */
@RunWith(RobolectricTestRunner::class)
class AdPacingTest {

    @get:Rule
    val freshApp = FreshApp()

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // The fill flag is static, so it is reset after each test before pending looper tasks run.
        MobileAds.testFill = false
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A view model in [mode] with the given counters, its interstitial loaded when ads fill. */
    private fun model(mode: InterstitialMode, first: Int, second: Int): MainViewModel {
        val vm = MainViewModel(app)
        vm.remoteConfig.setDefaultsAsync(ReadOnlySettingsMap(app) + ("K_INTERSTITIAL_CALL_MODE" to mode.value))
        vm.setFirstModeCount(first)
        vm.setSecondModeCount(second)
        idle()
        return vm
    }

    @Test
    fun firstModeShowsOnceTheFreeStepsAreUsed() {
        // From 8, this call counts to 9 and, still below the 10 free steps, runs the callback at
        // once without showing.
        MobileAds.testFill = true
        val vm = model(InterstitialMode.FIRST_MODE, 8, 5)
        var done = 0
        AdManager.showInterstitialIfLoaded(vm) { done++ }
        assertEquals(1, done)
        assertEquals(9, vm.interstitialCountForFirstMode)
        assertTrue(vm.interstitialAd.isLoaded)

        // At 9 the ad shows: the callback waits for the looper, then the first counter resets to 0
        // and the second keeps its 5.
        AdManager.showInterstitialIfLoaded(vm) { done++ }
        assertEquals(1, done)
        idle()
        assertEquals(2, done)
        assertEquals(0, vm.interstitialCountForFirstMode)
        assertEquals(5, vm.interstitialCountForSecondMode)
    }

    @Test
    fun secondModeCountsGames() {
        MobileAds.testFill = true
        val vm = model(InterstitialMode.SECOND_MODE, 50, 2)
        AdManager.showInterstitial(vm)
        assertTrue(vm.interstitialAd.isLoaded)

        // At 3 games the ad shows and is used up; after idling the second counter is 0 while the
        // first stays at 50.
        vm.setSecondModeCount(3)
        AdManager.showInterstitial(vm)
        assertFalse(vm.interstitialAd.isLoaded)
        idle()
        assertEquals(0, vm.interstitialCountForSecondMode)
        assertEquals(50, vm.interstitialCountForFirstMode)
    }

    @Test
    fun dueWithoutAnAdStaysDueUntilOneLoads() {
        val vm = model(InterstitialMode.FIRST_MODE, 9, 0)
        var done = 0
        // Due at 10 with no ad, the call still finishes at once; the next call, with fill on,
        // counts to 11 and also finishes, so the counter keeps rising until an ad is loaded.
        AdManager.showInterstitialIfLoaded(vm) { done++ }
        idle()
        MobileAds.testFill = true
        AdManager.showInterstitialIfLoaded(vm) { done++ }
        idle()
        assertEquals(2, done)
        assertEquals(11, vm.interstitialCountForFirstMode)

        AdManager.showInterstitialIfLoaded(vm) { done++ }
        assertEquals(2, done)
        idle()
        assertEquals(3, done)
        assertEquals(0, vm.interstitialCountForFirstMode)
    }

    @Test
    fun rewardLowersBothCountersAndTheyPersist() {
        val vm = model(InterstitialMode.FIRST_MODE, 9, 2)
        // A reward of 3 takes 9 to 6 and 2 to 0, not below zero; a new view model reads the stored
        // values.
        AdManager.applyReward(vm, 3)
        val restarted = MainViewModel(app)
        assertEquals(6, restarted.interstitialCountForFirstMode)
        assertEquals(0, restarted.interstitialCountForSecondMode)
    }

    @Test
    fun rewardedAdReportsItsOutcome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = model(InterstitialMode.FIRST_MODE, 0, 0)
        val events = mutableListOf<String>()
        fun request(fill: Boolean, host: MainActivity?) {
            MobileAds.testFill = fill
            AdManager.showRewardedAd(host, vm, { events += "opened" }, { events += "rewarded $it" }, { events += it.name })
            idle()
        }
        // A filled request with a host opens and rewards; no fill, or no host, reports
        // ACTION_WASNT_OPENED instead.
        request(true, activity)
        request(false, activity)
        request(true, null)
        assertEquals(listOf("opened", "rewarded true", "ACTION_WASNT_OPENED", "ACTION_WASNT_OPENED"), events)
    }
}
