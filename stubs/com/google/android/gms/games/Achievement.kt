// Stand-in for Play Games Achievement (not the real SDK): an achievement's id, state and steps.
package com.google.android.gms.games

class Achievement(private val id: String, private val state: Int, private val currentSteps: Int) {

    /** The achievement id. */
    fun m0(): String = id

    fun getState(): Int = state

    /** The current steps of an incremental achievement. */
    fun v0(): Int = currentSteps

    companion object {
        const val STATE_UNLOCKED = 0
        const val STATE_REVEALED = 1
    }
}
