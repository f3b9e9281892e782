// Stand-in for Firebase Crashlytics (not the real SDK): reports are kept in memory, nothing is sent.
package com.google.firebase.crashlytics

import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {

    private val exceptions = CopyOnWriteArrayList<Throwable>()
    private val messages = CopyOnWriteArrayList<String>()

    /** Non-fatal exceptions recorded so far, oldest first. */
    val recordedExceptions: List<Throwable>
        get() = exceptions

    /** Log messages so far, oldest first. */
    val logs: List<String>
        get() = messages

    fun recordException(e: Throwable) {
        exceptions.add(e)
    }

    fun log(message: String) {
        messages.add(message)
    }

    /** Nothing here reads the user id, so it is not kept. */
    fun setUserId(id: String) {
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance() = instance
    }
}
