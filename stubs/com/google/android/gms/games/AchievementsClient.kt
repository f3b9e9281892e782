// Stand-in for Play Games AchievementsClient (not the real SDK): achievements kept by GamesStore.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AchievementsClient internal constructor(private val store: GamesStore) {

    val achievementsIntent: Task<Intent>
        get() = Tasks.forResult(Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"))

    fun load(forceReload: Boolean): Task<AnnotatedData<List<Achievement>>> =
        Tasks.forResult(AnnotatedData(store.achievements()))

    /** Unlocks the achievement [id]. */
    fun unlock(id: String) = store.unlock(id)

    /** Sets the steps of the incremental achievement [id]. */
    fun setSteps(id: String, steps: Int) = store.setSteps(id, steps)
}
