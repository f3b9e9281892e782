package app.support

/**
 * Ad unit and app ids and the links the app opens. The ad ids are the ad SDK's public sample
 * ids, stand-ins for the product's own.
 */
object AdConfig {
    const val AD_APP_ID = "ca-app-pub-3940256099942544~3347511713"
    const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    const val BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
    const val REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"

    /** The unit of the game screens' interstitial (the view model's). */
    const val interstitialAdUnitId = INTERSTITIAL_AD_UNIT_ID

    /** Stand-in values: the hosts are under .invalid, which never resolves. */
    object SocialLinks {
        fun databaseName() = "questions.db"

        /** The updater service: answers a GET with the latest version code as plain text. */
        fun appUpdaterServicePath() = "https://updater.example.invalid/latest-version"

        fun crossPromoterRootPath() = "https://promo.example.invalid/"

        fun privacyPolicyUrl() = "https://example.invalid/privacy-policy.html"

        /** Null while the app has no VK page: the menu then hides its item. */
        fun vkontakte(): String? = null

        fun twitter() = "example"

        fun facebook() = "example"
    }
}

/** The ad network named by the remote config (K_AD_NETWORK_PROVIDER). */
enum class AdNetwork(val value: String) {
    ADMOB("admob")
}

/** How interstitials are paced (K_INTERSTITIAL_CALL_MODE): by game steps or by games played. */
enum class InterstitialMode(val value: String) {
    FIRST_MODE("steps"),
    SECOND_MODE("games")
}

/** The game screen layout (K_GAME_SCR_UI_MODE). */
enum class GameScreenUiMode(val value: String) {
    FIRST_MODE("first"),
    SECOND_MODE("second")
}

/** What became of an interstitial that was asked for. */
enum class AdAction {
    ACTION_CLOSED,
    ACTION_WASNT_OPENED
}
