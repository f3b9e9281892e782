package app.support

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {

    /** A tap on [item]: one event named after [screen]. */
    fun logEvent(analytics: FirebaseAnalytics, screen: String, item: String) =
        analytics.logEvent(screen, bundleOf("item" to item))

    /** An email that could not be sent, with its whole [body]. */
    fun logEmailNotSent(analytics: FirebaseAnalytics, body: String) =
        analytics.logEvent("email_not_sent", bundleOf("body" to body))
}
