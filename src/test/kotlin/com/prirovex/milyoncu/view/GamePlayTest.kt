/*
 * Plays whole games through MainActivity on Robolectric's main looper, reading the views a player
 * sees and the view models behind them. The getters look up view models through the current
 * activity each time, so they follow activity when a test reassigns it. Work from other threads,
 * such as dealing questions, only shows after the looper runs, so awaitUntil alternates real
 * sleeps with looper time. Fixed idle times cover the answer steps: about 2.6 seconds to reveal an
 * answer and 1.7 more to move on. Touches are sent as raw MotionEvents so the swipe and tap
 * handlers get real gestures.
 */
package com.prirovex.milyoncu.view

import android.media.SoundPool
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.quiz.core.ViewIds
import app.quiz.core.support.Question
import app.quiz.viewmodel.GameViewModel
import app.quiz.viewmodel.MainViewModel
import app.support.AppConstants
import com.prirovex.milyoncu.view.DialogFragment_GameResult.DlgType
import com.prirovex.milyoncu.view.customviews.AnswerState
import com.prirovex.milyoncu.view.customviews.BtnAnswerView
import com.prirovex.milyoncu.view.customviews.LevelItemView
import com.prirovex.milyoncu.view.customviews.LevelPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

/** A game played through MainActivity, as a player meets it: the views are tapped and read. */
@RunWith(RobolectricTestRunner::class)
class GamePlayTest {

    @get:Rule
    val freshApp = FreshApp()

    private lateinit var activity: MainActivity
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val main get() = ViewModelProvider(activity).get(MainViewModel::class.java)
    private val game get() = ViewModelProvider(activity).get(GameViewModel::class.java)
    /**
     * Throws when no question has been dealt yet.
     */
    private val question get() = game.questionData.value!!
    /**
     * Index i of this list is the button for answers[i], the order that correct() and wrong() rely
     * on.
     */
    private val answerIds = listOf(R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD)

    private fun idle(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    /** Lifecycle 2.4 keeps the first test's Application in a static factory: each test starts afresh. */

    /** Starts the app past the splash; the help info counts as seen unless [helpInfoSeen] is false. */
    private fun launch(helpInfoSeen: Boolean = true) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2000)
        // commit writes synchronously, so the value is stored before the next step.
        main.prefs.edit().putBoolean(AppConstants.helpInfoShownKey, helpInfoSeen).commit()
    }

    private fun play() {
        click(R.id.btnPlay)
        awaitQuestion(null)
    }

    /** Waits for startGame's worker thread to deal a question other than [old]. */
    private fun awaitQuestion(old: Question?) {
        // A null value counts as old, so the wait ends only on a dealt question that is a
        // different object; with old null any question ends it.
        awaitUntil { (game.questionData.value ?: old) !== old }
        idle(1500)
    }

    /** Waits for work of other threads (the question pack, Glide) that ends on the main looper. */
    private fun awaitUntil(done: () -> Boolean) {
        // Up to 1000 rounds of 10 ms sleep and 10 ms of looper time, about 10 seconds of each,
        // before failing.
        repeat(1000) {
            if (done()) return
            Thread.sleep(10)
            idle(10)
        }
        fail("timed out")
    }

    private fun view(id: Int): View = activity.findViewById(id)
    private fun click(id: Int, ms: Long = 500) = view(id).performClick().also { idle(ms) }
    private fun answer(i: Int) = activity.findViewById<BtnAnswerView>(answerIds[i])
    /**
     * indexOfFirst gives -1 when no answer matches, which makes answer() throw.
     */
    private fun correct() = question.answers.indexOfFirst { it.isCorrect }
    private fun wrong() = question.answers.indexOfFirst { !it.isCorrect }
    private fun states() = answerIds.indices.map { answer(it).state }
    private fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)
    private fun dialog(tag: String) = (fragment(tag) as DialogFragment).requireView()
    private fun result() = fragment("FRAG_DLG_GAME")?.arguments?.getSerializable("dlgType")
    private fun played(resId: Int): Boolean {
        // soundPool is private, so it is read by reflection; the Robolectric shadow records each
        // resource played.
        val pool = MainViewModel::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        return shadowOf(pool.get(main) as SoundPool).wasResourcePlayed(resId)
    }

    /** A tap, or a horizontal drag from [x] to [toX], as touch events. */
    private fun touch(v: View, x: Float = 10f, toX: Float = x) {
        // Events are 10 ms apart and x moves in thirds: a drag from 300 to 20 passes 300, 206.7,
        // 113.3 and 20 at a fixed y of 10.
        val t = SystemClock.uptimeMillis()
        val steps = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        for ((i, action) in steps.withIndex()) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x + (toX - x) * i / 3, 10f, 0))
        }
        idle(500)
    }

    /** Loses the game with a wrong answer and starts a new one from the lost result. */
    private fun loseAndPlayAgain() {
        val old = question
        answer(wrong()).performClick()
        // 4.5 seconds cover the reveal and the step to the lost dialog, whose btnGD2 starts
        // another game.
        idle(4500)
        dialog("FRAG_DLG_GAME").findViewById<View>(R.id.btnGD2).performClick()
        awaitQuestion(old)
    }

    @Test
    fun playAndLeftSwipeOpenTheFirstLevel() {
        launch(helpInfoSeen = false)
        play()
        val q = question
        assertTrue(q.id in main.database.questionIds(1))
        assertEquals(q.text, (view(R.id.tvQuestion) as TextView).text.toString())
        val shown = answerIds.indices.map { answer(it) }.filter { it.visibility == View.VISIBLE }
        assertEquals(q.answers.map { it.text }, shown.map { it.answerText })
        assertTrue(shown.size in 2..4)
        assertEquals("500", (view(R.id.tvQuestionPoints) as TextView).text.toString())
        // The countdown drops by one for each second of looper time.
        val seconds = game.gameTimerData.value!!
        idle(2000)
        assertEquals(seconds - 2, game.gameTimerData.value)
        val panel = view(R.id.cvLevelPanel) as LevelPanelView
        // The panel lists levels top down, so child 0 is level 16 and child 15 is level 1; drop(1)
        // skips the table's index-0 entry.
        val items = (1..16).associateWith { panel.getChildAt(16 - it) as LevelItemView }
        assertEquals(game.gameLevelsData.drop(1).map { it.levelText }, items.values.map { it.levelText })
        // Only the turning points 5, 10 and 16 show the dash.
        val marked = items.filterValues { it.findViewById<View>(ViewIds.ivDash_level_item).visibility == View.VISIBLE }
        assertEquals(listOf(5, 10, 16), marked.keys.toList())
        // The help info shows on the first game; closing it stores the flag MainActivity reads.
        dialog("FRAG_DLG_HELP_INFO").findViewById<View>(R.id.btnOk).performClick()
        idle(500)
        assertTrue(main.prefs.getBoolean(AppConstants.PREF_KEY_HELP_INFO_DLG_WAS_OPENED, false))

        // A new activity, now with the flag stored, starts a game by a leftward drag on the start
        // screen, and the help info stays closed.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2000)
        touch(fragment("FRAG_START")!!.requireView(), 300f, 20f)
        awaitQuestion(null)
        assertTrue(fragment("FRAG_GAME")!!.isVisible)
        assertNull(fragment("FRAG_DLG_HELP_INFO"))
    }

    @Test
    fun rightAnswersClimbTheLevelsToTheWonResult() {
        launch()
        play()
        val first = question
        val c = correct()
        answer(c).performClick()
        // The pick shows as selected at once and turns correct only after the reveal delay.
        assertEquals(AnswerState.SELECTED, answer(c).state)
        assertTrue(played(R.raw.sfx_answer_select))
        idle(2600)
        assertEquals(AnswerState.CORRECT, answer(c).state)
        idle(1700)
        // After 1.7 more seconds the second level is dealt with 1000 points, a full 30 second
        // countdown and plain answers.
        assertNotEquals(first.id, question.id)
        assertEquals("1000", (view(R.id.tvQuestionPoints) as TextView).text.toString())
        assertEquals(30, game.gameTimerData.value)
        assertEquals(AnswerState.SIMPLE, answer(correct()).state)
        // Fifteen more right answers at 4.3 seconds each pass level 16 and end in the won result.
        repeat(15) {
            answer(correct()).performClick()
            idle(4300)
        }
        assertEquals(DlgType.TYPE_WON, result())
        assertEquals(16, fragment("FRAG_DLG_GAME")!!.requireArguments().getInt("levelIndex"))
    }

    @Test
    fun wrongAnswerShowsTheCorrectOneAndLoses() {
        launch()
        play()
        val c = correct()
        val w = wrong()
        answer(w).performClick()
        idle(2600)
        assertEquals(AnswerState.WRONG, answer(w).state)
        assertEquals(AnswerState.CORRECT, answer(c).state)
        assertTrue(played(R.raw.sfx_answer_wrong))
        // At 2.6 seconds both answers are marked, but the lost dialog comes only after the further
        // 1.7 seconds.
        assertNull(result())
        idle(1700)
        assertEquals(DlgType.TYPE_LOST, result())
    }

    @Test
    fun countdownRunningOutEndsTheGame() {
        launch()
        play()
        // One second before the countdown ends there is no result; 1.5 more seconds pass zero.
        idle(game.gameTimerData.value!! * 1000L - 1000)
        assertNull(result())
        idle(1500)
        assertEquals(DlgType.TYPE_TIME_END, result())
    }

    @Test
    fun backClosesTheLevelPanelFirstThenAsksToExit() {
        launch()
        play()
        // A tap on the game info opens the level panel; the back arrow then closes it without the
        // exit dialog, and only the back press after that opens the dialog.
        touch(view(R.id.gameInfo))
        assertTrue(game.showLevelPanel)
        click(R.id.ivBackArrow)
        assertFalse(game.showLevelPanel)
        assertNull(result())
        activity.onBackPressed()
        idle(500)
        assertEquals(DlgType.TYPE_EXIT, result())
    }

    @Test
    fun levelPanelOpensFromGameInfoOrItselfAndClosesOnAnyTap() {
        launch()
        play()
        touch(view(R.id.gameInfo))
        assertTrue(game.showLevelPanel)
        assertEquals(View.VISIBLE, view(R.id.lytBlack).visibility)
        // With the panel open a tap anywhere closes it; with it closed, a tap on the question does
        // nothing while a tap on the panel container opens it.
        touch(view(R.id.tvQuestion))
        assertFalse(game.showLevelPanel)
        touch(view(R.id.tvQuestion))
        assertFalse(game.showLevelPanel)
        touch(view(R.id.vLevelPanelContainer))
        assertTrue(game.showLevelPanel)
        touch(view(R.id.vLevelPanelContainer))
        assertFalse(game.showLevelPanel)
        assertNotEquals(View.VISIBLE, view(R.id.lytBlack).visibility)
    }

    @Test
    fun helpsAreFreeThenCostAnAdThenRunOut() {
        launch()
        play()
        val first = question
        // The first refresh is free: it deals another level-1 question and its counter reaches 1.
        click(R.id.btnRefresh)
        assertNotEquals(first.id, question.id)
        assertTrue(question.id in main.database.questionIds(1))
        assertEquals(1, game.gameHelpBtnsDatas[AppConstants.HelpButtonKey.REFRESH]!!.value)
        assertTrue(played(R.raw.sfx_use_help))
        // At 1 the rewarded ad is offered; with none to show, the interstitial fallback applies it.
        val second = question
        click(R.id.btnRefresh)
        dialog("FRAG_DLG_REWARDED_AD_SUGGEST").findViewById<View>(R.id.btn2).performClick()
        idle(1000)
        assertTrue(question.id !in listOf(first.id, second.id))
        // The X mark shows the help is used up, so a third tap leaves the question as it was.
        assertEquals(View.VISIBLE, view(R.id.btnRefresh).findViewById<View>(ViewIds.ivHelpX).visibility)
        val third = question
        click(R.id.btnRefresh)
        assertEquals(third, question)
        // Without a network the offer ends in a snackbar that says why.
        click(R.id.btnFiftyFifty)
        assertEquals(2, states().count { it == AnswerState.DISABLED })
        // With no active network, accepting the 50/50 offer leaves the two disabled answers as
        // they were and shows the snackbar.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(R.id.btnFiftyFifty)
        dialog("FRAG_DLG_REWARDED_AD_SUGGEST").findViewById<View>(R.id.btn2).performClick()
        idle(1000)
        assertEquals(2, states().count { it == AnswerState.DISABLED })
        val message = activity.getString(R.string.txt_message_ad_need_an_internet_connection)
        assertTrue((view(R.id.txtMessage1) as TextView).text.startsWith(message))
    }

    @Test
    fun helpsActOnTheAnswers() {
        launch()
        play()
        val c = correct()
        click(R.id.btnGenius)
        // The genius dialog names the letter of the correct answer's button.
        assertEquals(answer(c).answerLetter, (dialog("FRAG_DLG_GENIUS").findViewById<TextView>(R.id.tvCorrectAnswer)).text)
        dialog("FRAG_DLG_GENIUS").findViewById<View>(R.id.btnOk).performClick()
        // Two attempts: a wrong pick is marked, the correct answer stays hidden and the game goes on.
        click(R.id.btnTwoAttempts)
        val w = wrong()
        answer(w).performClick()
        idle(5000)
        assertNull(result())
        assertEquals(AnswerState.WRONG, answer(w).state)
        assertEquals(3, states().count { it == AnswerState.SIMPLE })
        // 50/50 with three answers left takes one; eye takes every wrong one.
        click(R.id.btnFiftyFifty)
        assertEquals(2, states().count { it == AnswerState.SIMPLE })
        click(R.id.btnEyeShow)
        assertEquals(listOf(c), states().indices.filter { states()[it] == AnswerState.SIMPLE })
        val q = question
        // With one answer left, refresh keeps the question and opens the general dialog with this
        // message.
        click(R.id.btnRefresh)
        assertEquals(q, question)
        assertEquals(activity.getString(R.string.txt_question_has_one_answer),
            dialog("FRAG_DLG_GENERAL").findViewById<TextView>(R.id.tvContent).text.toString())
    }

    /** On a phone-sized screen: the image gets the height that the question and answers leave. */
    @Test
    @Config(qualifiers = "w400dp-h760dp")
    fun imageQuestionShowsItsImageAndOpensTheViewer() {
        launch()
        play()
        // Up to two lost games are played until an image question is dealt; the next assertion
        // then requires one.
        repeat(2) { if (question.imageName == null) loseAndPlayAgain() }
        assertNotNull(question.imageName)
        assertEquals(View.VISIBLE, view(R.id.questionImg).visibility)
        // The blur copy is already set, while the main image waits for Glide's load to reach the
        // looper.
        assertNotNull((view(R.id.ivQuestionForBlur) as ImageView).drawable)
        awaitUntil { (view(R.id.ivQuestion) as ImageView).drawable != null }
        click(R.id.questionImg)
        val viewer = dialog("FRAG_DLG_IMAGE_VIEW")
        // A tap on the viewer closes it.
        viewer.performClick()
        idle(500)
        assertNull(fragment("FRAG_DLG_IMAGE_VIEW"))
    }

    @Test
    fun playedQuestionsAreNotDealtAgainInTheNextGames() {
        launch()
        play()
        // Collects the first question of four games in a row.
        val ids = mutableListOf(question.id)
        repeat(3) {
            loseAndPlayAgain()
            ids += question.id
        }
        // Three games deal the three questions of level 1; the fourth deals one of them again.
        assertEquals(main.database.questionIds(1).toSet(), ids.take(3).toSet())
    }
}
