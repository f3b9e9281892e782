// Stand-in for Play services Task (not the real SDK): a task that is complete from the start.
package com.google.android.gms.tasks

import android.app.Activity

/** Holds either a result or an exception; listeners run at once, on the caller's thread. */
class Task<T> internal constructor(private val value: T?, val exception: Exception?) {

    val isSuccessful: Boolean
        get() = exception == null

    /** The result; a failed task throws [RuntimeExecutionException] around its exception. */
    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = if (exception == null) value as T else throw RuntimeExecutionException(exception)

    /** The result, or the task's exception itself when it is a [cls]. */
    fun <X : Throwable> getResult(cls: Class<X>): T {
        if (exception != null && cls.isInstance(exception)) throw cls.cast(exception)
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(listener)

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(value as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) listener.onFailure(exception)
        return this
    }
}

/** Makes finished tasks. */
object Tasks {
    fun <T> forResult(result: T): Task<T> = Task(result, null)

    fun <T> forException(e: Exception): Task<T> = Task(null, e)
}
