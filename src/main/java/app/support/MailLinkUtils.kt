package app.support

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Readers of the remote config values (keys as in [ReadOnlySettingsMap]). */
object MailLinkUtils {

    /** The ad network for the activity's interstitials; null for one this build cannot serve. */
    fun adManagerConfig(remoteConfig: FirebaseRemoteConfig): AdNetwork? {
        val value = remoteConfig.getString("K_AD_NETWORK_PROVIDER")
        return AdNetwork.values().firstOrNull { it.value == value }
    }

    /** The URL of the updater service. */
    fun aauConfig(remoteConfig: FirebaseRemoteConfig): String =
        remoteConfig.getString("K_ANDROID_APP_UPDATER_SERVICE_PATH")

    /** The developer's mail address. */
    fun buildEmailLink(remoteConfig: FirebaseRemoteConfig): String =
        remoteConfig.getString("K_DEVELOPER_MAIL_URL")
}

fun buildPrivacyPolicyUrl(remoteConfig: FirebaseRemoteConfig): String =
    remoteConfig.getString("K_URL_PRIVACY_POLICY")
