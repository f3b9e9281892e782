package app.quiz.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.quiz.core.support.Question
import app.quiz.core.support.QuestionPaket
import app.quiz.game.model.LevelPrize
import app.support.AppConstants
import app.support.AppConstants.HelpButtonKey
import com.prirovex.milyoncu.view.customviews.AnswerState
import com.prirovex.milyoncu.view.customviews.progressbar.CountdownListener
import java.util.Locale

/**
 * State of the game screen, shared by the game fragment and its dialogs: the level table, the
 * current question and its answer buttons, the help counts, the countdown and the second chance.
 */
class GameViewModel : ViewModel() {

    /** Position 0 is the start; positions 1..16 are the levels a game climbs. */
    val gameLevelsData: List<LevelPrize> = buildLevels()

    /** The state of answer buttons 0..3 (A..D). */
    val answerBtnsDatas: Map<Int, MutableLiveData<AnswerState>> =
        (0..3).associateWith { MutableLiveData(AnswerState.INVISIBLE) }

    var correctAnswerBtnIndex = 0

    val gameHelpBtnsDatas: Map<HelpButtonKey, MutableLiveData<Int>> =
        HelpButtonKey.values().associateWith { MutableLiveData(AppConstants.maxHelpCountPerGame) }

    val isHelpBtnsEnable = MutableLiveData(false)
    val twoAttemsIsSelected = MutableLiveData(false)
    val questionData = MutableLiveData<Question?>()

    /** The points reached, and the points the current question is worth, as shown. */
    val levelPoints = MutableLiveData<String>()
    val nextLevelPoints = MutableLiveData<String>()

    val gameLevelPositionData = MutableLiveData<Int>()

    /** The countdown's remaining seconds. */
    val gameTimerData = MutableLiveData<Int>()

    var currentLevelPosition = 0
    var isFirstTimeLoad = true
    var isGameLoaded = false
    var isGameActive = false
    var showLevelPanel = false

    /** Whether the countdown was running when the game was last paused. */
    var isCountdownActive = false
        private set

    /** Ids of the questions played, kept across games so that they are not dealt again soon. */
    val usedIndexes = HashSet<Int>()
    var questionPaket: QuestionPaket? = null

    val progressBarController = CountdownController()

    private var revived = false
    private var secondChanceUsed = false

    fun setAnswerBtnState(index: Int, state: AnswerState) {
        answerBtnsDatas[index]?.setOrPost(state)
    }

    fun showCorrectAnswers(index: Int) {
        setAnswerBtnState(index, AnswerState.CORRECT_WITH_ANIMATION)
    }

    fun pauseGame() {
        isCountdownActive = progressBarController.isRunning
        progressBarController.pause()
    }

    /** Shows the points of the level just answered right. */
    fun increasePoints() {
        val next = (currentLevelPosition + 1).coerceAtMost(gameLevelsData.lastIndex)
        levelPoints.setOrPost(gameLevelsData[next].points.toString())
    }

    /** The countdown length of the level at [position], in seconds. */
    fun getDelayForLevel(position: Int) = when {
        position < 5 -> 30
        position < 10 -> 45
        else -> 60
    }

    /** Ends the game: the next game screen starts a new game, with its second chance. */
    fun resetPrize() {
        progressBarController.pause()
        revived = false
        secondChanceUsed = false
        isGameActive = false
        isFirstTimeLoad = true
    }

    /** What the player keeps at [levelIndex]: the last turning point reached, or the start. */
    fun earnedPrizeAt(levelIndex: Int): LevelPrize =
        gameLevelsData.lastOrNull { it.isTurningPoint && it.index() <= levelIndex } ?: gameLevelsData[0]

    /** The prize of the level at [levelIndex] itself. */
    fun currentPrizeAt(levelIndex: Int): LevelPrize =
        gameLevelsData[levelIndex.coerceIn(0, gameLevelsData.lastIndex)]

    /** One second chance per game. */
    fun isSecondChanceAvailable() = !revived

    /** Records whether the result dialog holds the second chance as used up. */
    fun markSecondChanceUsed(used: Boolean) {
        secondChanceUsed = used
    }

    /** A second chance after the time ran out: the level's countdown starts again in full. */
    fun resetSecondChance() {
        progressBarController.setTotalCountdownDelay(getDelayForLevel(currentLevelPosition))
    }

    fun setRevived(isRevived: Boolean) {
        revived = isRevived
        if (isRevived) isGameActive = true
    }

    override fun onCleared() {
        progressBarController.pause()
        super.onCleared()
    }

    private fun <T> MutableLiveData<T>.setOrPost(v: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = v else postValue(v)
    }

    /**
     * The level countdown, run on the main looper. It posts the remaining seconds to
     * [gameTimerData] each time they change, calls [CountdownListener.onStart] when it starts or
     * resumes running and [CountdownListener.onEnd] when the time runs out.
     */
    inner class CountdownController {

        @Volatile
        var millisUntilFinished = 0L
            private set

        var isRunning = false
            private set

        /** The remaining whole seconds (rounded up), as the progress bar shows them. */
        val currentProgress: Int
            get() = ((millisUntilFinished + 999) / 1000).toInt()

        private val handler = Handler(Looper.getMainLooper())
        private val tick = Runnable { onTick() }
        private var listener: CountdownListener? = null
        private var lastTickAt = 0L

        /** Sets the time left to [seconds]; a running countdown goes on from there. */
        fun setTotalCountdownDelay(seconds: Int) {
            millisUntilFinished = seconds * 1000L
            lastTickAt = SystemClock.uptimeMillis()
        }

        /** Starts a level's countdown of [seconds]: the game is loaded and on. */
        fun start(seconds: Int, listener: CountdownListener) {
            setTotalCountdownDelay(seconds)
            isFirstTimeLoad = false
            isGameLoaded = true
            isGameActive = true
            resume(listener)
        }

        /** Runs on with the time left; nothing runs once it is out. */
        fun resume(listener: CountdownListener) {
            handler.removeCallbacks(tick)
            isRunning = millisUntilFinished > 0
            if (!isRunning) return
            this.listener = listener
            lastTickAt = SystemClock.uptimeMillis()
            gameTimerData.value = currentProgress
            listener.onStart()
            scheduleTick()
        }

        fun pause() {
            handler.removeCallbacks(tick)
            if (isRunning) elapse()
            isRunning = false
            listener = null
        }

        private fun elapse() {
            val now = SystemClock.uptimeMillis()
            millisUntilFinished = (millisUntilFinished - (now - lastTickAt)).coerceAtLeast(0L)
            lastTickAt = now
        }

        // Wakes when the shown second changes: 30000 ms left waits 1000 ms, 29500 ms waits 500.
        private fun scheduleTick() {
            handler.postDelayed(tick, (millisUntilFinished - 1) % 1000 + 1)
        }

        private fun onTick() {
            elapse()
            gameTimerData.value = currentProgress
            if (millisUntilFinished > 0) {
                scheduleTick()
            } else {
                isRunning = false
                val ended = listener
                listener = null
                ended?.onEnd()
            }
        }
    }

    private companion object {
        val LEVEL_POINTS = intArrayOf(
            0, 500, 1000, 2000, 3000, 7000, 10000, 15000, 25000,
            35000, 50000, 75000, 125000, 250000, 400000, 600000, 1000000
        )
        val TURNING_POINTS = setOf(5, 10, 16)

        // The turning points carry the achievement thresholds 7000, 50000 and 1000000.
        fun buildLevels(): List<LevelPrize> {
            var kept = 0
            return LEVEL_POINTS.mapIndexed { level, points ->
                val isTurningPoint = level in TURNING_POINTS
                if (isTurningPoint) kept = points
                val text = String.format(Locale.ROOT, "%d   %,d", level, points).replace(',', '\u00A0')
                LevelPrize(level, points, kept, text, isTurningPoint)
            }
        }
    }
}
