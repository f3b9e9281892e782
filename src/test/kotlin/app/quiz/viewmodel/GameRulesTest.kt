/*
 * Checks the game's fixed rules without any screen: the prize table that GameViewModel builds, and
 * how QuestionPaket deals questions from the database that MainViewModel opens. levelOf finds a
 * question's level by searching the id lists of levels 1 to 15. difficulty gives the level
 * expected at each pack position, so the two can be compared position by position. The pack test
 * shares one used-id set across four packs to see what a later game may repeat.
 */
package app.quiz.viewmodel

import com.prirovex.milyoncu.view.FreshApp
import app.quiz.core.support.QuestionPaket
import app.support.IntegerLookupMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules a game rests on: the prize table and the question pack. */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    @get:Rule
    val freshApp = FreshApp()

    /**
     * Built on first use, inside a test body rather than when the test class is constructed.
     */
    private val main by lazy { MainViewModel(RuntimeEnvironment.getApplication()) }
    private val difficulty = IntegerLookupMap()

    /**
     * first throws NoSuchElementException when no level from 1 to 15 holds the id, which fails the
     * test.
     */
    private fun levelOf(id: Int) = (1..15).first { id in main.database.questionIds(it) }

    @Test
    fun prizesKeepTheLastTurningPointReached() {
        val game = GameViewModel()
        val levels = game.gameLevelsData
        assertEquals(17, levels.size)
        val turning = levels.filter { it.isTurningPoint }
        assertEquals(listOf(5, 10, 16), turning.map { it.index() })
        assertEquals(listOf(7000, 50000, 1000000), turning.map { it.points })
        // Lost at a level: what was kept; left at a level: that level's own points.
        assertEquals(listOf(0, 0, 7000, 7000, 50000, 50000, 1000000),
            listOf(0, 4, 5, 9, 10, 15, 16).map { game.earnedPrizeAt(it).points })
        // Each level's prize field must equal what earnedPrizeAt computes for its index.
        assertEquals(levels.map { game.earnedPrizeAt(it.index()).points }, levels.map { it.prize })
        // currentPrizeAt gives a level's own points, unlike earnedPrizeAt, which falls back to the
        // last turning point: level 8 is worth 25000 but earns only the 7000 of level 5.
        assertEquals(listOf(0, 500, 25000, 1000000), listOf(0, 1, 8, 16).map { game.currentPrizeAt(it).points })
    }

    @Test
    fun packDealsOneQuestionALevelAndRepeatsOnlyWhenALevelRunsOut() {
        val used = HashSet<Int>()
        val packs = List(4) {
            // Marking every dealt position as used puts its id in the shared set, so the next pack
            // avoids it where its level has another question.
            QuestionPaket(main, used).apply { for (p in 0 until questionCount) addUsedIndex(p) }
        }
        for (pack in packs) {
            val ids = (0 until 16).map { pack.getQuestionByIndex(it)!!.id }
            assertEquals(16, ids.toSet().size)
            assertEquals((1..16).map { difficulty[it] }, ids.map { levelOf(it) })
        }
        val firstLevel = packs.map { it.getQuestionByIndex(0)!!.id }
        // Three questions of level 1: three games deal each once, the fourth deals one again.
        assertEquals(3, firstLevel.take(3).toSet().size)
        assertTrue(firstLevel[3] in firstLevel.take(3))
        // Only the first 14 positions are held to no repeats; the last two may reuse ids.
        val second = (0 until 14).map { packs[1].getQuestionByIndex(it)!!.id }
        assertTrue(second.none { id -> (0 until 16).any { packs[0].getQuestionByIndex(it)!!.id == id } })
    }

    @Test
    fun replacementIsAnotherQuestionOfTheSameLevel() {
        val pack = QuestionPaket(main, HashSet())
        for (position in listOf(0, 15)) {
            val old = pack.getQuestionByIndex(position)!!
            var done = false
            pack.replaceQuestion(old.id, position) { done = true }
            val new = pack.getQuestionByIndex(position)!!
            assertTrue(done)
            assertNotEquals(old.id, new.id)
            assertEquals(levelOf(old.id), levelOf(new.id))
        }
    }
}
