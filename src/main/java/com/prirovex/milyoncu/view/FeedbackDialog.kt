/*
 * Lets the player report a problem with the current quiz question and sends the report by email.
 * When the view is created, it reads the question from the game view model that it shares with the
 * activity. It fills a spinner with a prompt, an "other" option and each wrong answer, and it
 * records the correct letter and a text list of all answers. Submit refuses the prompt entry,
 * marks feedback as sent on the game result dialog, then builds a subject and body and passes them
 * to the main view model's sendEmail.
 */
package com.prirovex.milyoncu.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import app.quiz.viewmodel.GameViewModel
import app.quiz.viewmodel.MainViewModel
import app.quiz.viewmodel.SettingsViewModel
import app.support.UiHelper
import app.support.AppConstants as Constants
import app.extensions.ViewUtils
import app.quiz.core.ViewIds
import com.prirovex.milyoncu.view.customviews.AnswerState
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class FeedbackDialog : DialogFragment() {

    /**
     * This view model belongs to this fragment, so it keeps the notice state across view
     * recreation; the two below belong to the host activity, so they see the running game and the
     * current player.
     */
    private val settingsVModel by viewModels<SettingsViewModel>()
    private val gameVModel by activityViewModels<GameViewModel>()
    private val mainVModel by activityViewModels<MainViewModel>()

    lateinit var answerLetters: Array<String>
    lateinit var answers: ArrayList<String>
    lateinit var answerText: StringBuilder
    lateinit var correctAnswerLetter: String

    companion object {
        fun newInstance(): FeedbackDialog {
            val dialog = FeedbackDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that it applies to the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DlgSample)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.new_frag_question_feedback_dlg, container)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog and its window exist only after onCreateView, so window settings are applied
        // here and not in onCreate.
        dialog!!.window!!.attributes.windowAnimations = R.style.DlgSampleAnimation

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A touch outside does not close the dialog, so only the back key and the two buttons
        // dismiss it.
        dialog!!.setCanceledOnTouchOutside(false)

        // dismiss on back key
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else {
                false
            }
        }


        // These letters are indexed by answer position, so a question can have at most four
        // answers before the index runs past this array.
        answerLetters = arrayOf(
            resources.getString(R.string.letter_txt_answer_letter_a),
            resources.getString(R.string.letter_txt_answer_letter_b),
            resources.getString(R.string.letter_txt_answer_letter_c),
            resources.getString(R.string.letter_txt_answer_letter_d)
        )
        answers = ArrayList()
        answerText = StringBuilder()

        // The spinner order is fixed: index 0 is the prompt, index 1 is the "other" option, and
        // the wrong answers follow. For example, with answers A to D and B correct, the list is
        // prompt, other, "A. …", "C. …", "D. …".
        answers.add(0, resources.getString(R.string.dlg_question_feedback_select))
        answers.add(resources.getString(R.string.dlg_question_feedback_correct_other))

        val question = gameVModel.questionData.value!!
        question.answers.forEachIndexed { i, answer ->

            answerText.append("${answerLetters[i]} = ${answer.text},    ")

            if (answer.isCorrect) {
                // This is set only for an answer with isCorrect. If several answers are correct,
                // the last one wins; if none is, reading the lateinit field at submit throws.
                correctAnswerLetter = answerLetters[i]
            }
            else {
                answers.add("${answerLetters[i]}. ${answer.text}")
            }

            when(gameVModel.answerBtnsDatas[i]!!.value) {
                AnswerState.WRONG -> {}
                else -> {}
            }

        }

        context?.also {
            val adapter =
                ArrayAdapter(
                    it, R.layout.new_spinner_text, answers
                )
            adapter.setDropDownViewResource(R.layout.new_spinner_dropdown)
            view.findViewById<AppCompatSpinner>(ViewIds.spinnerAnswers).adapter = adapter
            view.findViewById<AppCompatSpinner>(ViewIds.spinnerAnswers).setSelection(0)

            // This re-applies the stored notice state, so a notice shown before a recreation stays
            // visible.
            setNotifVisible(settingsVModel.isSelectNotifVisible)

            view.findViewById<TextView>(ViewIds.btnClose).setOnClickListener { dismiss() }
            view.findViewById<TextView>(ViewIds.btnSubmit).setOnClickListener {
                // The plain cast requires the game result dialog to be registered under this tag
                // in the same fragment manager; otherwise the cast throws.
                val game = parentFragmentManager.findFragmentByTag("FRAG_DLG_GAME") as DialogFragment_GameResult
                val spinnerAnswers = view.findViewById<AppCompatSpinner>(ViewIds.spinnerAnswers)
                // ArrayAdapter reports an item's position as its id, so 0 means the prompt is
                // still selected; in that case the notice is shown and nothing is sent.
                if (spinnerAnswers.selectedItemId == 0L) {
                    setNotifVisible(true)
                    return@setOnClickListener
                }
                game.updateFeedbackButton(isSent = true)
                UiHelper.showSnackbarFromFragment(game, getString(R.string.dlg_game_question_was_sent), Constants.snackbarDuration())

                val appId = mainVModel.appPackageName
                val subject = "QuestionReport - app_id:$appId"

                // trimIndent strips the shared leading indent and leaves one key = "value" line
                // per field; the player fields print null when there is no current player.
                val message = """
                        message = "${view.findViewById<TextInputEditText>(ViewIds.etYourMessage).text}",
                        suggestedAns = "${view.findViewById<AppCompatSpinner>(ViewIds.spinnerAnswers).selectedItem}",

                        correctAns = "$correctAnswerLetter",
                        questionId = "${question.id}",
                        question = "${question.text}",
                        answers = "$answerText"
                        app_id = "$appId",
                        player_name = "${mainVModel.currentPlayer?.displayName}",
                        player_id = "${mainVModel.currentPlayer?.playerId}"
                    """.trimIndent()

                mainVModel.sendEmail(subject = subject, body = message)

                dismiss()
            }

        }

    }

    /**
     * The flag is stored before the view changes, so onViewCreated can restore it; the method
     * needs a live view because of view!!.
     */
    fun setNotifVisible(isVisible: Boolean) {
        settingsVModel.isSelectNotifVisible = isVisible
        if (isVisible) {
            ViewUtils.show(view!!.findViewById<TextView>(ViewIds.tvSelectNotif))
        }
        else {
            ViewUtils.hide(view!!.findViewById<TextView>(ViewIds.tvSelectNotif))
        }
    }

}
