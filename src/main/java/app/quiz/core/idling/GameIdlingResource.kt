package app.quiz.core.idling

import androidx.test.espresso.IdlingResource

/** An idling resource that the app marks busy or idle by hand; it starts idle. */
class GameIdlingResource(private val name: String) : IdlingResource {

    @Volatile
    private var idle = true
    @Volatile
    private var callback: IdlingResource.ResourceCallback? = null

    override fun getName() = name

    override fun isIdleNow() = idle

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
        this.callback = callback
    }

    /** Going idle tells the registered callback. */
    fun setIdleState(isIdle: Boolean) {
        idle = isIdle
        if (isIdle) callback?.onTransitionToIdle()
    }
}
