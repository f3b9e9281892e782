package app.quiz.game.model

import java.util.Locale

/** The installed app and the device, as reports and feedback mails carry them. */
class AppInfo(
    @Suppress("UNUSED_PARAMETER") packageName: String,
    val versionName: String,
    val versionCode: Long,
    val apiLevel: Int,
    val deviceInfo: String
) {
    /** The language of the device's default locale, e.g. "ru". */
    val language: String
        get() = Locale.getDefault().language
}
