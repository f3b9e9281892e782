package app.quiz.game.model

/**
 * One row of the level table. [points] are what reaching the level is worth; [prize] is what the
 * player keeps if he loses there: the points of the last turning point at or below the level.
 */
class LevelPrize(
    private val level: Int,
    val points: Int,
    val prize: Int,
    val levelText: String,
    val isTurningPoint: Boolean
) {
    /** The points shown for this level. */
    fun get() = points

    /** The level's index in the table (0 is the start). */
    fun index() = level
}
