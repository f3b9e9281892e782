// Stand-in for Play Games Achievement (not the real SDK): an achievement's id, state and steps.
package com.google.android.gms.games

/** [currentSteps]: the current steps of an incremental achievement. */
class Achievement(val achievementId: String, val state: Int, val currentSteps: Int) {

    companion object {
        const val STATE_UNLOCKED = 0
        const val STATE_REVEALED = 1
    }
}
