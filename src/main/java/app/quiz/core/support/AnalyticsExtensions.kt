package app.quiz.core.support

import androidx.core.os.bundleOf
import app.support.Analytics
import com.google.firebase.analytics.FirebaseAnalytics

/** A tap on [item] of [screen]. */
fun FirebaseAnalytics.logClickEvent(screen: String, item: String) = Analytics.logEvent(this, screen, item)

/** Something [event] that happened on [screen], such as a game start. */
fun FirebaseAnalytics.logFragmentEvent(screen: String, event: String) =
    logEvent(screen, bundleOf("event" to event))
