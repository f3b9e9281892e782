package app.quiz.viewmodel

import androidx.lifecycle.ViewModel
import com.prirovex.milyoncu.view.DialogFragment_GameResult.DlgState

/** State of one game result dialog, kept across its recreation. */
class GameStateViewModel : ViewModel() {

    private var dlgState = DlgState.FIRST
    private var feedbackSent = false
    private var bonusButtonEnabled = true
    private var roundState = 1
    private var finished = false

    fun getDlgState() = dlgState

    fun setDlgState(state: DlgState) {
        dlgState = state
    }

    fun isFeedbackSent() = feedbackSent

    fun setFeedbackSent(sent: Boolean) {
        feedbackSent = sent
    }

    fun isBonusButtonEnabled() = bonusButtonEnabled

    fun setBonusButtonEnabled(enabled: Boolean) {
        bonusButtonEnabled = enabled
    }

    /** 1: the round as played; 2: the bonus was taken and its points count double. */
    fun setRoundState(state: Int) {
        roundState = state
    }

    /** Marks that the round's result was saved. */
    fun setFinished(isFinished: Boolean) {
        finished = isFinished
    }

    fun pointsMultiplier() = if (roundState == 2) 2 else 1
}
