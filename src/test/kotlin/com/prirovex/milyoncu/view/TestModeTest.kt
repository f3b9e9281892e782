/*
 * Launches MainActivity with the isTestMode extra and follows one path: splash, a start screen
 * with the fixed test user, the menu dialog, a game started from Play, the level panel, then
 * leaving to the result dialog. Each action is followed by idling the main looper on Robolectric's
 * fake clock, so posted work and animations finish before the asserts. The activity's idling
 * resources are checked before and after idling, to show they track the splash, game loading and
 * panel animation.
 */
package com.prirovex.milyoncu.view

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.quiz.viewmodel.GameViewModel
import app.support.AppConstants
import com.prirovex.milyoncu.view.customviews.PerInfoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

/** Test mode: the isTestMode extra of the launch intent. */
@RunWith(RobolectricTestRunner::class)
class TestModeTest {

    @get:Rule
    val freshApp = FreshApp()

    /**
     * JUnit builds a new instance for each test method, so each test gets its own intent.
     */
    private val testIntent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("isTestMode", true)

    /**
     * Runs every main-looper task that falls due within the given seconds of fake time, including
     * delayed posts and animation frames.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun testModeShowsFixedUserGameAndWinner() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, testIntent).setup().get()
        // Right after setup the splash is still pending, so its idling resource must report busy
        // until the looper has run.
        assertFalse(activity.splashIdlingResource!!.isIdleNow)
        idle(2)
        assertTrue(activity.splashIdlingResource!!.isIdleNow)

        val testName = activity.getString(R.string.test_user_name)
        val perInfo = activity.findViewById<PerInfoView>(R.id.perInfoView)
        assertEquals(View.VISIBLE, perInfo.visibility)
        assertEquals(testName, perInfo.name)
        // In test mode the start screen shows the player info with the test name and hides
        // btnJoinUs.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnJoinUs).visibility)

        activity.findViewById<View>(R.id.btnMenu).performClick()
        idle(1)
        // The menu is looked up by its fragment tag; !! fails the test if the click added no
        // dialog.
        val menu = activity.supportFragmentManager.findFragmentByTag("FRAG_DLG_MENU")!!
        assertEquals(testName, menu.requireView().findViewById<TextView>(R.id.tvPlayerName).text.toString())
        (menu as DialogFragment).dismiss()
        idle(1)

        activity.findViewById<View>(R.id.btnPlay).performClick()
        idle(1)
        assertTrue(activity.gameIdlingResource!!.isIdleNow)
        // The second layout puts answers A and B side by side.
        val a = activity.findViewById<View>(R.id.btnAnswerA)
        // Equal tops mean the two answers sit in one row.
        assertEquals(a.top, activity.findViewById<View>(R.id.btnAnswerB).top)
        val game = ViewModelProvider(activity).get(GameViewModel::class.java)
        // questionData.value!! requires a loaded question; in test mode its correct answer is at
        // correctAnswerIndexFor2Mode.
        assertTrue(game.questionData.value!!.answers[AppConstants.correctAnswerIndexFor2Mode].isCorrect)
        val gameInfo = activity.findViewById<View>(R.id.gameInfo)
        // The points label must match the level at positionFor2ModLevel.
        assertEquals(game.gameLevelsData[AppConstants.positionFor2ModLevel].points.toString(),
            gameInfo.findViewById<TextView>(R.id.tvPoints).text.toString())
        assertEquals(AppConstants.LogTags.getSavedProgress().toString(),
            activity.findViewById<TextView>(R.id.progressBarCountdownBar).text.toString())

        // A tap on the game info opens the level panel: busy while it slides, idle after.
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same instant, at point (5, 5) inside gameInfo, make a tap
        // delivered through the touch path.
        gameInfo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        gameInfo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Checked before idling: the fake clock has not moved, so the slide is still running.
        assertFalse(activity.countingIdlingResource!!.isIdleNow)
        idle(1)
        assertTrue(activity.countingIdlingResource!!.isIdleNow)

        // Back closes the panel, Back again asks to leave: the dialog shows the winner view.
        activity.onBackPressed()
        idle(1)
        activity.onBackPressed()
        idle(1)
        // The second Back must have added the dialog tagged FRAG_DLG_GAME.
        val dialog = activity.supportFragmentManager.findFragmentByTag("FRAG_DLG_GAME")!!.requireView()
        assertEquals(activity.getString(R.string.txt_winner), dialog.findViewById<TextView>(R.id.tvStatus).text.toString())
        // The earned line must equal earnedPointsText.
        assertEquals(AppConstants.LogTags.earnedPointsText(), dialog.findViewById<TextView>(R.id.tvEarned).text.toString())
    }
}
