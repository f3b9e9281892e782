// Stand-in for Play Games AnnotatedData (not the real SDK): the data a load returned.
package com.google.android.gms.games

class AnnotatedData<T>(private val data: T?) {
    /** The data, or null. */
    fun get(): T? = data
}
