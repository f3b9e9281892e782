/*
 * Exposes a fixed set of settings as a read-only Map keyed by string names. The values are built
 * once at construction from enum values, numeric literals, AdConfig links and a string resource,
 * and every Map member delegates to the private settings map.
 */
package app.support

import android.content.Context
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class ReadOnlySettingsMap(context: Context) : Map<String, Any> {
    /**
     * Built eagerly, so the context is used only here and is not kept. get on an unknown key
     * returns null.
     */
    private val settings: Map<String, Any> = mapOf(
        "K_AD_NETWORK_PROVIDER" to AdNetwork.ADMOB.value,
        "K_INTERSTITIAL_FREE_STEPS_FIRST_MODE" to 10,
        "K_INTERSTITIAL_FREE_STEPS_SECOND_MODE" to 3,
        "K_INTERSTITIAL_CALL_MODE" to InterstitialMode.FIRST_MODE.value,
        "K_GAME_SCR_UI_MODE" to GameScreenUiMode.FIRST_MODE.value,
        "K_ANDROID_APP_UPDATER_SERVICE_PATH" to AdConfig.SocialLinks.appUpdaterServicePath(),
        "K_APP_CROSS_PROMOTER_ROOT_PATH" to AdConfig.SocialLinks.crossPromoterRootPath(),
        "K_URL_PRIVACY_POLICY" to AdConfig.SocialLinks.privacyPolicyUrl(),
        "K_DEVELOPER_MAIL_URL" to context.resources.getString(R.string.mail_url)
    )

    override fun containsKey(key: String): Boolean = settings.containsKey(key)
    override fun containsValue(value: Any): Boolean = settings.containsValue(value)
    override fun get(key: String): Any? = settings[key]

    override fun isEmpty(): Boolean = settings.isEmpty()
    override val entries: Set<Map.Entry<String, Any>>
        get() = settings.entries
    override val keys: Set<String>
        get() = settings.keys
    override val size: Int
        get() = settings.size
    override val values: Collection<Any>
        get() = settings.values

}
