// Stand-in for the Play Games server (not the real SDK): one player's scores and achievements in local preferences.
package com.google.android.gms.games

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

internal class GamesStore(context: Context, account: GoogleSignInAccount) {
    private val prefs = context.applicationContext
        .getSharedPreferences("gms_games_stub_" + account.id, Context.MODE_PRIVATE)

    fun score(leaderboardId: String): Long? =
        if (prefs.contains(SCORE + leaderboardId)) prefs.getLong(SCORE + leaderboardId, 0) else null

    /** The leaderboard keeps the player's best score. */
    fun submitScore(leaderboardId: String, score: Long) {
        prefs.edit().putLong(SCORE + leaderboardId, maxOf(score, score(leaderboardId) ?: score)).apply()
    }

    fun unlock(id: String) {
        prefs.edit().putBoolean(UNLOCKED + id, true).apply()
    }

    /** Steps never go down. */
    fun setSteps(id: String, steps: Int) {
        prefs.edit().putInt(STEPS + id, maxOf(steps, prefs.getInt(STEPS + id, 0))).apply()
    }

    /** Every achievement that was unlocked or given steps. */
    fun achievements(): List<Achievement> =
        prefs.all.keys.filter { it.startsWith(UNLOCKED) || it.startsWith(STEPS) }
            .map { it.substringAfter(':') }
            .distinct()
            .map { id ->
                val state = if (prefs.getBoolean(UNLOCKED + id, false)) Achievement.STATE_UNLOCKED else Achievement.STATE_REVEALED
                Achievement(id, state, prefs.getInt(STEPS + id, 0))
            }

    private companion object {
        const val SCORE = "score:"
        const val UNLOCKED = "unlocked:"
        const val STEPS = "steps:"
    }
}
