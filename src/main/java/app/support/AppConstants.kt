package app.support

import com.google.android.material.snackbar.Snackbar
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/**
 * Fixed values of the app: log tags, preference keys, snackbar durations, swipe limits, the
 * values of test mode and the keys of sounds, helps and ad offers. Where callers
 * name one value in two ways (a property and a call, or two names), both give the same value.
 */
object AppConstants {

    const val LOG_TAG = "Quiz"
    const val logTag = LOG_TAG
    const val tag = LOG_TAG
    const val gameLogTag = "QuizGame"
    const val timeLogTag = "QuizTime"
    const val generalLogTag = "QuizGeneral"
    const val logTagGames = "QuizGameServices"
    const val GAME_SERVICES_LOG_TAG = logTagGames

    fun logTag() = logTag
    fun tag() = tag
    fun errorTag() = "QuizError"
    fun imageTag() = "QuizImage"
    fun startScreenTag() = "QuizStart"

    // Preference keys
    const val keyInterstitialCountFirstMode = "interstitial_count_first_mode"
    const val keyInterstitialCountSecondMode = "interstitial_count_second_mode"
    const val keyMusicEnabled = "music_enabled"
    const val keySoundEnabled = "sound_enabled"
    const val keyOpenCountShowGreeting = "open_count_show_greeting"
    const val keyPlayerId = "last_signed_user_id"
    const val PREF_KEY_LAST_SIGNED_USER_ID = keyPlayerId
    const val PREF_KEY_LAST_SIGNED_USER_SCORE_RATE = "last_signed_user_score_rate"
    const val helpInfoShownKey = "help_info_dlg_was_opened"
    const val PREF_KEY_HELP_INFO_DLG_WAS_OPENED = helpInfoShownKey
    const val ratedKey = "rate_dlg_action_acted"
    const val PREF_KEY_RATE_DLG_ACTION_ACTED = ratedKey
    const val PREF_KEY_RATE_REQUEST_NUMBER = "rate_request_number"
    const val publishActionsPermissionKey = "publish_actions_permission"

    // Snackbar durations as Snackbar.make takes them: a LENGTH_ constant or milliseconds
    const val snackbarDurationShort = Snackbar.LENGTH_SHORT
    const val snackbarDurationLong = Snackbar.LENGTH_LONG
    const val snackbarDurationExtraLong = 5000
    const val snackbarDuration = snackbarDurationLong
    const val GAME_SERVICE_MSG_DURATION = snackbarDurationExtraLong
    const val SIGN_IN_MSG_DURATION = snackbarDurationExtraLong
    const val EMAIL_MSG_DURATION = snackbarDurationLong

    fun snackbarDuration() = snackbarDuration

    // Swipe limits of the start screen, in pixels and pixels per second
    fun verticalLimit() = 250
    fun swipeMinDistance() = 120
    fun swipeMinVelocity() = 200

    /** Start count of every help button; showGameHelpMenu handles only 1 and 2. */
    const val maxHelpCountPerGame = 2

    // Fixed values of test mode: the level shown and the answer marked correct (index 0 exists
    // in questions of two answers as well as four)
    const val positionFor2ModLevel = 10
    const val correctAnswerIndexFor2Mode = 0

    object LogTags {
        const val logTag = AppConstants.logTag
        const val uiLogTag = "QuizUi"

        fun logTag() = logTag
        fun tag() = AppConstants.tag

        fun errorDuration() = snackbarDurationLong
        fun networkErrorDuration() = snackbarDurationExtraLong
        fun successDuration() = snackbarDurationShort

        /** The countdown value shown in test mode. */
        @JvmStatic
        fun getSavedProgress() = 20

        /** The earned points shown by the winner view in test mode. */
        fun earnedPointsText() = "1000000"
    }

    enum class SoundEffect(val resId: Int) {
        ANSWER_SELECT(R.raw.sfx_answer_select),
        ANSWER_CORRECT(R.raw.sfx_answer_correct),
        ANSWER_WRONG(R.raw.sfx_answer_wrong),
        USE_HELP(R.raw.sfx_use_help),
        WIN_UNLOST_FANFARE(R.raw.sfx_win_unlost_fanfare),
        WIN_FINAL_FANFARE(R.raw.sfx_win_final_fanfare)
    }

    enum class HelpButtonKey {
        REFRESH, FIFTY_FIFTY, EYE_SHOW, GENIUS, TWO_ATTEMPTS
    }

    /** Where a rewarded ad is offered; [prefKey] stores its "don't show again" box. */
    enum class AdPlacement(val prefKey: String) {
        HELP_BTNS("ad_offer_help_btns_skip"),
        SECOND_CHANCE("ad_offer_second_chance_skip"),
        BONUS("ad_offer_bonus_skip")
    }
}
