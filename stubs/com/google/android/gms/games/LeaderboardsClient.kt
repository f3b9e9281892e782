// Stand-in for Play Games LeaderboardsClient (not the real SDK): scores kept by GamesStore.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LeaderboardsClient internal constructor(private val store: GamesStore) {

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> = Tasks.forResult(
        Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId)
    )

    /** Loads the player's score on [leaderboardId]; null data when none was submitted. */
    fun loadCurrentPlayerLeaderboardScore(leaderboardId: String, timeSpan: Int, collection: Int): Task<AnnotatedData<LeaderboardScore>> =
        Tasks.forResult(AnnotatedData(store.score(leaderboardId)?.let(::LeaderboardScore)))

    /** Submits [score] to [leaderboardId]. */
    fun submitScore(leaderboardId: String, score: Long) = store.submitScore(leaderboardId, score)
}

/** A player's score on a leaderboard. */
class LeaderboardScore(val rawScore: Long)
