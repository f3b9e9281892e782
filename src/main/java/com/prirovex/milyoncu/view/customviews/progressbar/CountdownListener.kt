package com.prirovex.milyoncu.view.customviews.progressbar

/** Events of the level countdown. */
interface CountdownListener {
    /** The countdown has started or resumed running. */
    fun onStart()

    /** The time ran out. */
    fun onEnd()
}
