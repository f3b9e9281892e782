/*
 * GameDriver holds the steps of a played game. launch builds MainActivity and may sign in through
 * the sign-in activity result; play taps btnPlay, and awaitQuestion waits until a question is
 * dealt and its countdown runs. answer picks the correct button or the one after it, then idles 5
 * seconds so the game reaches its next question or its result dialog. The dialog helpers all read
 * the FRAG_DLG_GAME fragment, so they throw when it is closed. GameResultTest uses them to check
 * each dialog type's prizes, buttons, saved score and counters.
 */
package com.prirovex.milyoncu.view

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.quiz.viewmodel.GameViewModel
import app.quiz.viewmodel.MainViewModel
import app.support.AppConstants
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.prirovex.milyoncu.view.DialogFragment_GameResult.DlgType
import com.prirovex.milyoncu.view.customviews.GameDlgBtnView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

/**
 * Plays the app as a player does: opens it, starts a game from the start screen, answers, and
 * works the result dialog. The tests of the result dialog and of the question report share it.
 */
abstract class GameDriver {

    @get:Rule
    val freshApp = FreshApp()

    lateinit var activity: MainActivity
    val gameVm get() = ViewModelProvider(activity)[GameViewModel::class.java]
    val mainVm get() = ViewModelProvider(activity)[MainViewModel::class.java]
    val result get() = frag("FRAG_DLG_GAME") as DialogFragment_GameResult?
    private val answerIds = intArrayOf(R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD)

    /** AndroidViewModelFactory keeps the first Application it saw; each test has its own. */

    @After
    fun noAds() {
        MobileAds.testFill = false
    }

    /**
     * With 0 seconds only tasks already due run; the clock does not move.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun frag(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)

    fun str(id: Int) = activity.getString(id)

    /** Opens the app on its start screen, signed in if asked. */
    fun launch(signIn: Boolean = false) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2)
        if (signIn) {
            activity.findViewById<View>(R.id.btnJoinUs).performClick()
            // The sign-in button starts an activity for result; the test answers it with RESULT_OK
            // and an id and display name in the extras.
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(GoogleSignIn.EXTRA_ID, "p1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Имя"))
        }
    }

    /** Starts a game from the start screen. */
    fun play(signIn: Boolean = false) {
        launch(signIn)
        activity.findViewById<View>(R.id.btnPlay).performClick()
        awaitQuestion()
    }

    /** Waits for the question the game deals on its worker thread, and its countdown. */
    fun awaitQuestion() {
        // Up to 500 rounds of looper work and 10 ms of real sleep, about 5 seconds, before
        // failing.
        repeat(500) {
            idle()
            if (gameVm.questionData.value != null && gameVm.progressBarController.isRunning) return
            Thread.sleep(10)
        }
        fail("no question was dealt")
    }

    fun answer(right: Boolean) {
        val count = gameVm.questionData.value!!.answers.size
        // The wrong choice is the next button, wrapping around: with 4 answers and the correct one
        // at 3, index 0 is tapped.
        val index = gameVm.correctAnswerBtnIndex.let { if (right) it else (it + 1) % count }
        activity.findViewById<View>(answerIds[index]).performClick()
        idle(5)
    }

    fun dlg(id: Int): View = result!!.requireView().findViewById(id)
    fun text(id: Int) = (dlg(id) as TextView).text.toString()
    fun name(id: Int) = (dlg(id) as GameDlgBtnView).name
    fun shown(id: Int) = dlg(id).visibility == View.VISIBLE

    fun tap(id: Int) {
        dlg(id).performClick()
        idle()
    }

    fun backKey() {
        // The key goes to the dialog's own window, as a real back press on a dialog would.
        result!!.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /** Taps [button] of the result and accepts the rewarded-ad offer it opens. */
    fun acceptOffer(button: Int) {
        tap(button)
        frag("FRAG_DLG_REWARDED_AD_SUGGEST")!!.requireView().findViewById<View>(R.id.btn2).performClick()
        idle()
    }

    /** The message of the snackbar shown over the result dialog. */
    fun snackbar() = result!!.dialog!!.window!!.decorView
        .findViewById<TextView>(R.id.txtMessage1)?.text?.toString()

    fun onStartScreen() = frag("FRAG_START")!!.isVisible && frag("FRAG_GAME") == null
}

/** Drives a game from the start screen to its result dialog and through the dialog's buttons. */
@RunWith(RobolectricTestRunner::class)
class GameResultTest : GameDriver() {

    @Test
    fun lostShowsTheEarnedPrizeAndHomeSavesItForTheSignedInPlayer() {
        play(signIn = true)
        // Six right answers reach level 6; losing there keeps the 7000 of turning point 5.
        repeat(6) { answer(true) }
        answer(false)

        assertEquals("7000", text(R.id.tvEarned))
        // Home closes the dialog and saves the score for the signed-in player, with the 1000
        // achievement earned and the 32000 one not.
        tap(R.id.btnGD1)
        idle(2)

        assertNull(result)
        assertTrue(onStartScreen())
        val stats = mainVm.gameStats!!
        assertEquals(7000L, stats.leaderboardScore.value)
        assertTrue(stats.nonLosing1000Achievement.value)
        assertFalse(stats.nonLosing32000Achievement.value)
    }

    @Test
    fun exitShowsTheCurrentPrizeContinueResumesAndTakePointsSavesIt() {
        play(signIn = true)
        // After two right answers, the exit dialog shows the 1000 points of the current level.
        repeat(2) { answer(true) }
        val question = gameVm.questionData.value!!.id
        activity.findViewById<View>(R.id.ivBackArrow).performClick()
        idle()
        assertEquals("1000", text(R.id.tvCurrent))

        // Continue closes the dialog and resumes the same question, its countdown already below
        // the full 30.
        tap(R.id.btnGD2)
        assertNull(result)
        assertEquals(question, gameVm.questionData.value!!.id)
        assertTrue(gameVm.progressBarController.isRunning)
        assertTrue(gameVm.progressBarController.currentProgress < 30)

        activity.findViewById<View>(R.id.ivBackArrow).performClick()
        idle()
        // Take points ends the game and saves those 1000 points.
        tap(R.id.btnGD1)
        idle(2)
        assertTrue(onStartScreen())
        assertEquals(1000L, mainVm.gameStats!!.leaderboardScore.value)
    }

    @Test
    fun newGameCountsSavesAndDealsANewGame() {
        play(signIn = true)
        answer(false)
        val lost = gameVm.questionData.value!!.id
        val first = mainVm.interstitialCountForFirstMode
        val second = mainVm.interstitialCountForSecondMode
        // The counters and the rate-request number are read before new game, so each must rise by
        // exactly one.
        val rateRequests = mainVm.prefs.getInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 0)

        tap(R.id.btnGD2)
        awaitQuestion()

        assertNull(result)
        assertEquals(first + 1, mainVm.interstitialCountForFirstMode)
        assertEquals(second + 1, mainVm.interstitialCountForSecondMode)
        assertEquals(rateRequests + 1, mainVm.prefs.getInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 0))
        assertEquals(1, mainVm.gameStats!!.hardWorkerAchievement.value)
        // The new game starts back at level 0 with a question other than the lost one.
        assertEquals(0, gameVm.currentLevelPosition)
        assertNotEquals(lost, gameVm.questionData.value!!.id)
    }

    @Test
    fun backKeyClosesOnlyTheExitAndMinimiseShowsTheReportBar() {
        play()
        activity.findViewById<View>(R.id.ivBackArrow).performClick()
        idle()
        // Back closes the exit dialog, but on the lost dialog it only brings back the first panel
        // from the minimised one and never closes it.
        backKey()
        assertNull(result)

        answer(false)
        // Minimise swaps the dialog's first panel for the second, and btnBack swaps them back.
        tap(R.id.btnMinimize)
        assertTrue(shown(R.id.gameDlgSecond) && !shown(R.id.gameDlgFirst))
        tap(R.id.btnBack)
        assertTrue(shown(R.id.gameDlgFirst) && !shown(R.id.gameDlgSecond))
        tap(R.id.btnMinimize)
        backKey()
        assertTrue(shown(R.id.gameDlgFirst))
        backKey()
        assertEquals(str(R.string.txt_loser), text(R.id.tvStatus))
    }

    @Test
    fun timeEndSecondChanceGivesTheLevelTimeBackAndDontShowAgainActsAtOnce() {
        MobileAds.testFill = true
        play()
        val question = gameVm.questionData.value!!.id
        // 31 seconds run past the 30 second countdown into the time-end dialog, which has no
        // minimise button.
        idle(31)
        assertEquals(str(R.string.txt_time_end), text(R.id.tvStatus))
        assertFalse(shown(R.id.btnMinimize))

        tap(R.id.btnSecondChance)
        val offer = frag("FRAG_DLG_REWARDED_AD_SUGGEST")!!.requireView()
        // Ticking don't show and declining with btn1 keeps the dialog; the next second-chance tap
        // skips the offer and at once resumes the same question with a full countdown.
        offer.findViewById<CheckBox>(R.id.cbDontShow).performClick()
        offer.findViewById<View>(R.id.btn1).performClick()
        idle()
        assertEquals(str(R.string.txt_time_end), text(R.id.tvStatus))

        tap(R.id.btnSecondChance)
        assertNull(frag("FRAG_DLG_REWARDED_AD_SUGGEST"))
        assertNull(result)
        assertEquals(question, gameVm.questionData.value!!.id)
        assertTrue(gameVm.progressBarController.isRunning)
        assertEquals(30, gameVm.progressBarController.currentProgress)
    }

    @Test
    fun lostSecondChanceWithoutAnAdNeedsANetworkThenDealsAnotherQuestion() {
        play()
        answer(false)
        val lost = gameVm.questionData.value!!.id
        val steps = mainVm.interstitialCountForFirstMode
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo

        // Without a network and with no ad filled, accepting the offer only shows the connection
        // message.
        connectivity.setActiveNetworkInfo(null)
        acceptOffer(R.id.btnSecondChance)
        assertTrue(snackbar()!!.startsWith(str(R.string.txt_message_ad_need_an_internet_connection)))

        // With the network back, the second chance deals a new question at level 0 and counts one
        // step of the first interstitial mode.
        connectivity.setActiveNetworkInfo(network)
        acceptOffer(R.id.btnSecondChance)
        assertNull(result)
        assertEquals(0, gameVm.currentLevelPosition)
        assertNotEquals(lost, gameVm.questionData.value!!.id)
        assertTrue(gameVm.progressBarController.isRunning)
        assertEquals(steps + 1, mainVm.interstitialCountForFirstMode)
    }

    @Test
    fun bonusAfterTheSecondChanceDoublesThePointsShownAndSaved() {
        MobileAds.testFill = true
        play(signIn = true)
        // Lost at level 5 keeps 7000; after a second chance and another loss the second chance is
        // gone, and the bonus doubles 7000 to 14000, which home then saves.
        repeat(5) { answer(true) }
        answer(false)
        acceptOffer(R.id.btnSecondChance)
        answer(false)
        assertFalse(shown(R.id.btnSecondChance))

        acceptOffer(R.id.btnBonus)
        assertEquals("14000", text(R.id.tvEarned))
        assertFalse(dlg(R.id.btnBonus).isEnabled)
        assertEquals(str(R.string.dlg_game_points_were_doubled), snackbar())
        tap(R.id.btnGD1)
        assertEquals(14000L, mainVm.gameStats!!.leaderboardScore.value)
    }

    /** Title, prizes, the first button and who may see the bonus, per type and level. */
    @Test
    fun dialogContentFollowsTypeLevelAndSecondChance() {
        play()
        // show sets the revived flag and opens the dialog directly, without playing to that level.
        fun show(type: DlgType, level: Int, revived: Boolean) {
            gameVm.setRevived(revived)
            mainVm.showGameTypeDialog(type, level)
            idle()
        }

        show(DlgType.TYPE_WON, 16, revived = false)
        assertEquals(str(R.string.txt_winner), text(R.id.tvStatus))
        assertEquals("1000000", text(R.id.tvEarned))
        assertTrue(shown(R.id.btnBonus) && !shown(R.id.btnSecondChance))

        // Lost at 9 keeps 7000 and offers a second chance; once revived, a loss at 3 keeps 0 and
        // offers neither.
        show(DlgType.TYPE_LOST, 9, revived = false)
        assertEquals("7000", text(R.id.tvEarned))
        assertTrue(shown(R.id.btnSecondChance) && !shown(R.id.btnBonus))

        show(DlgType.TYPE_LOST, 3, revived = true)
        assertEquals("0", text(R.id.tvEarned))
        assertFalse(shown(R.id.btnSecondChance) || shown(R.id.btnBonus))

        // A time end after revival still offers the bonus.
        show(DlgType.TYPE_TIME_END, 4, revived = true)
        assertTrue(shown(R.id.btnBonus) && !shown(R.id.btnSecondChance))

        show(DlgType.TYPE_EXIT, 0, revived = false)
        assertEquals(str(R.string.txt_do_you_want_exit), text(R.id.tvStatus))
        assertEquals(str(R.string.cmnd_verb_btn_end), name(R.id.btnGD1))
        assertEquals(str(R.string.cmnd_verb_btn_continue), name(R.id.btnGD2))

        // Exit at 8 offers take points and shows the 25000 of level 8 beside the 7000 kept from
        // level 5.
        show(DlgType.TYPE_EXIT, 8, revived = false)
        assertEquals(str(R.string.cmnd_verb_btn_take_points), name(R.id.btnGD1))
        assertEquals("25000" to "7000", text(R.id.tvCurrent) to text(R.id.tvEarned))
        assertFalse(shown(R.id.btnBonus) || shown(R.id.btnSecondChance))
    }
}
