// Stand-in for Play Games GamesClient (not the real SDK): the settings screen's intent.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GamesClient internal constructor() {
    val settingsIntent: Task<Intent>
        get() = Tasks.forResult(Intent("com.google.android.gms.games.SHOW_SETTINGS"))
}
