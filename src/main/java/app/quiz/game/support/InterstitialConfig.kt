package app.quiz.game.support

import app.support.InterstitialMode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Game steps without an interstitial, in the first call mode. */
fun FirebaseRemoteConfig.interstitialFreeStepsFirstMode(): Long =
    getLong("K_INTERSTITIAL_FREE_STEPS_FIRST_MODE")

/** Games without an interstitial, in the second call mode. */
fun FirebaseRemoteConfig.interstitialFreeStepsSecondMode(): Long =
    getLong("K_INTERSTITIAL_FREE_STEPS_SECOND_MODE")

/** The interstitial call mode (K_INTERSTITIAL_CALL_MODE); FIRST_MODE for an unknown value. */
fun FirebaseRemoteConfig.interstitialCallMode(): InterstitialMode {
    val value = getString("K_INTERSTITIAL_CALL_MODE")
    return InterstitialMode.values().firstOrNull { it.value == value } ?: InterstitialMode.FIRST_MODE
}
