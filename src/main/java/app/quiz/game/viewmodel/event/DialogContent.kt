package app.quiz.game.viewmodel.event

import com.prirovex.milyoncu.view.DialogFragment_GameResult

/** A request to show the game result dialog of [dlgType] for the level at [levelIndex]. */
class DialogContent(val dlgType: DialogFragment_GameResult.DlgType, val levelIndex: Int)
