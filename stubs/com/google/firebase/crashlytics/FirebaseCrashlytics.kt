// Stand-in for Firebase Crashlytics (not the real SDK): reports are kept in memory, nothing is sent.
package com.google.firebase.crashlytics

import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {

    private val exceptions = CopyOnWriteArrayList<Throwable>()
    private val messages = CopyOnWriteArrayList<String>()
    private var user: String? = null

    /** Non-fatal exceptions recorded so far, oldest first. */
    val recordedExceptions: List<Throwable>
        get() = exceptions

    /** Log messages so far, oldest first. */
    val logs: List<String>
        get() = messages

    /** The last user id set. */
    val userId: String?
        get() = user

    fun recordException(e: Throwable) {
        exceptions.add(e)
    }

    fun log(message: String) {
        messages.add(message)
    }

    fun setUserId(id: String) {
        user = id
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance() = instance
    }
}
