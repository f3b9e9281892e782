package app.quiz.core.support

import app.support.AppConstants

class Answer(val text: String, val isCorrect: Boolean)

/** A quiz question; [text] may be null for a question told by its image alone. */
class Question(val id: Int, val text: String?, val imageName: String?, answers: List<Answer>) {

    /** The answers in the order the buttons A..D show them. */
    var answers: List<Answer> = answers
        private set

    /**
     * Readies the answers for a new showing: shuffled, and in test mode ([isTestMode]) with the
     * correct one at AppConstants.correctAnswerIndexFor2Mode.
     */
    fun shuffleAnswers(isTestMode: Boolean) {
        val shuffled = answers.shuffled().toMutableList()
        val correct = shuffled.firstOrNull { it.isCorrect }
        if (isTestMode && correct != null) {
            shuffled.remove(correct)
            shuffled.add(AppConstants.correctAnswerIndexFor2Mode.coerceAtMost(shuffled.size), correct)
        }
        answers = shuffled
    }
}
