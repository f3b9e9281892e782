/*
 * Checks how CoinsInfo stores player stats in shared preferences and when its values count as
 * synced. The first test changes every kind of value, saves under an app and player key, reloads,
 * and compares the whole toString form. It then shows that another key reads back fresh defaults.
 * The second test walks one score and one step counter through update, markSynced, increment and
 * restore.
 */
package app.quiz.game.model

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoinsInfoTest {

    @Test
    fun statsAreSavedAndLoadedPerAppAndPlayer() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("stats", Context.MODE_PRIVATE)
        CoinsInfo().apply {
            // In the expected string, set and increment leave a starred value, while restore
            // leaves an unstarred one.
            leaderboardScore.update(1500L, true)
            starterAchievement.restore(true)
            nonLosing1000Achievement.set(true)
            hardWorkerAchievement.increment()
            hardWorkerAchievement.increment()
        }.saveLocal(prefs, "app", "p1")

        // A star marks a value still to be pushed.
        assertEquals(
            "{leaderboardScore=1500*, nonLosingPoints=0, starterAchievement=true, nonLosing1000Achievement=true*, " +
                "nonLosing32000Achievement=false, nonLosing1000000Achievement=false, hardWorkerAchievement=2*}",
            CoinsInfo.loadLocal(prefs, "app", "p1").toString()
        )
        val fresh = CoinsInfo().toString()
        // Both the player id and the app id key the saved stats, so changing either one finds
        // nothing stored and yields defaults.
        assertEquals(fresh, CoinsInfo.loadLocal(prefs, "app", "p2").toString())
        assertEquals(fresh, CoinsInfo.loadLocal(prefs, "other", "p1").toString())
    }

    @Test
    fun syncFlagsFollowWhereTheValueCameFrom() {
        val score = CoinsInfo().leaderboardScore
        score.update(100L, true)
        assertFalse(score.isSynced)
        score.markSynced()
        // After markSynced, a lower value (50 against 100) is ignored and the flag stays synced.
        score.update(50L, true)
        assertEquals(100L, score.value)
        assertTrue(score.isSynced)
        // With false as the second argument, the value is taken and counted as synced.
        score.update(300L, false)
        assertEquals(300L, score.value)
        assertTrue(score.isSynced)

        val steps = CoinsInfo().hardWorkerAchievement
        steps.increment()
        assertFalse(steps.isSynced)
        // restore replaces the counted steps (1 becomes 5) and clears the pending mark.
        steps.restore(5)
        assertEquals(5, steps.value)
        assertTrue(steps.isSynced)
    }
}
