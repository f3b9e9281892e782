package app.quiz.core.support

import app.quiz.viewmodel.MainViewModel
import app.support.IntegerLookupMap

/**
 * The questions of one game, one per level position (0..15), drawn at random from the database by
 * the level's difficulty. [usedIndexes] holds the ids already played, across games: they are not
 * dealt again until their difficulty has no unplayed question left.
 */
class QuestionPaket(mainViewModel: MainViewModel, private val usedIndexes: MutableSet<Int>) {

    private val database = mainViewModel.database
    private val difficulties = IntegerLookupMap()
    private val questions = ArrayList<Question?>()

    init {
        for (position in 0 until LEVEL_COUNT) questions.add(draw(position, emptySet()))
    }

    val questionCount: Int
        get() = questions.size

    fun getQuestionByIndex(position: Int): Question? = questions.getOrNull(position)

    /** Marks the question at [position] as played. */
    fun addUsedIndex(position: Int) {
        questions.getOrNull(position)?.let { usedIndexes.add(it.id) }
    }

    /** Puts another question of the same level in place of question [id], then runs [onDone]. */
    fun replaceQuestion(id: Int, position: Int, onDone: () -> Unit) {
        draw(position, setOf(id))?.let { questions[position] = it }
        onDone()
    }

    private fun draw(position: Int, exclude: Set<Int>): Question? {
        val difficulty = difficulties[position + 1] ?: return null
        val all = database.questionIds(difficulty)
        val inPack = questions.mapNotNull { it?.id }.toSet() + exclude
        val candidates = all.filter { it !in inPack }
        var fresh = candidates.filter { it !in usedIndexes }
        if (fresh.isEmpty()) {
            // The level has run out of unplayed questions: its played ones come back.
            usedIndexes.removeAll(all.toSet())
            fresh = candidates
        }
        return fresh.randomOrNull()?.let { database.question(it) }
    }

    private companion object {
        const val LEVEL_COUNT = 16
    }
}
