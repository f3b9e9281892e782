package app.quiz.game.viewmodel.event

/** LiveData content that is handed out once, so a re-delivered value is not acted on twice. */
class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /** The content the first time; null afterwards. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
