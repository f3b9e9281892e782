// Stand-in for Firebase Analytics (not the real SDK): events are kept in memory, nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor(private val app: Context) {

    private val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()

    /** Every event logged so far: name and parameters, oldest first. */
    val loggedEvents: List<Pair<String, Bundle?>>
        get() = events

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /** One instance per application. */
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            return instance?.takeIf { it.app === app } ?: FirebaseAnalytics(app).also { instance = it }
        }
    }
}
