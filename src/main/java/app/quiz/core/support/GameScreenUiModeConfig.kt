package app.quiz.core.support

import app.support.GameScreenUiMode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The game screen layout named by K_GAME_SCR_UI_MODE; FIRST_MODE for an unknown value. */
fun getGameScreenUiModeFromRemoteConfig(remoteConfig: FirebaseRemoteConfig): GameScreenUiMode {
    val value = remoteConfig.getString("K_GAME_SCR_UI_MODE")
    return GameScreenUiMode.values().firstOrNull { it.value == value } ?: GameScreenUiMode.FIRST_MODE
}
