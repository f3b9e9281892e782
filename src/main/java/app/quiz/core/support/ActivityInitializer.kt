package app.quiz.core.support

import android.app.Activity
import android.media.AudioManager

object ActivityInitializer {

    /** The volume keys set the volume of the game's music and sounds, not of the ringer. */
    fun init(activity: Activity) {
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }
}
