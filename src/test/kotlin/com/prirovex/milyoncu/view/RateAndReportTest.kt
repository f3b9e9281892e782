/*
 * Plays through the question-report and rating flows, using the activity, mainVm, gameVm and the
 * tap, frag, idle and str helpers. Mail the app sends is taken from an SmtpStandIn opened with
 * use, so it is closed after each test even on failure. Rating requests are tracked through the
 * counter stored in preferences under the rate-request key, together with whether the rate dialog
 * fragment is present.
 */
package com.prirovex.milyoncu.view

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.quiz.viewmodel.SmtpStandIn
import app.quiz.viewmodel.text
import app.support.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

@RunWith(RobolectricTestRunner::class)
class RateAndReportTest : GameDriver() {

    private val pkg get() = activity.packageName
    /**
     * Reads the persisted counter, falling back to 0 when the key is absent.
     */
    private val rateRequests get() = mainVm.prefs.getInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 0)
    /**
     * Null whenever no rate dialog is shown, so pairing it with the counter checks both at once.
     */
    private val rate get() = frag("FRAG_DLG_RATE")?.view

    @Test
    fun reportFromTheMinimisedResultEmailsTheChosenAnswerOnce() = SmtpStandIn().use { smtp ->
        play()
        answer(false)
        val question = gameVm.questionData.value!!
        tap(R.id.btnMinimize)
        tap(R.id.btnThisIsWrong)

        val report = frag("FRAG_DLG_QUESTION_FEEDBACK")!!.requireView()
        val spinner = report.findViewById<AppCompatSpinner>(R.id.spinnerAnswers)
        val letters = listOf("A", "B", "C", "D")
        // Builds the expected entry for each wrong answer from its position and text; for example,
        // index 1 gives "B. " followed by the answer text.
        val wrong = question.answers.withIndex().filter { !it.value.isCorrect }
            .map { "${letters[it.index]}. ${it.value.text}" }
        // Two fixed prompts come first, followed only by the wrong answers in question order.
        assertEquals(listOf(str(R.string.dlg_question_feedback_select), str(R.string.dlg_question_feedback_correct_other)) + wrong,
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        // Submitting with the first prompt still selected shows the select notice instead of
        // sending.
        report.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.tvSelectNotif).visibility)

        // Position 2 is the first entry after the two prompts, which is why the mail must carry
        // wrong[0].
        spinner.setSelection(2)
        report.findViewById<View>(R.id.btnSubmit).performClick()
        idle()
        assertNull(frag("FRAG_DLG_QUESTION_FEEDBACK"))
        // Once the report is sent, the dialog's report label switches to the disabled colour.
        assertEquals(activity.getColor(R.color.colors_on_surface_disabled), (dlg(R.id.tvBtnThisIsWrong) as TextView).currentTextColor)
        val mail = smtp.next()
        assertEquals("QuestionReport - app_id:$pkg", mail.subject)
        assertTrue(mail.text, mail.text.contains("suggestedAns = \"${wrong[0]}\"") && mail.text.contains("questionId = \"${question.id}\""))

        idle(10)
        // A second report on the same question opens no dialog and only shows the
        // already-complained snackbar.
        tap(R.id.btnThisIsWrong)
        assertNull(frag("FRAG_DLG_QUESTION_FEEDBACK"))
        assertEquals(str(R.string.dlg_game_question_has_already_been_complained), snackbar())
    }

    /** The stored count of requests: the dialog comes at 3 and from 14 on, then counting goes on from 4. */
    @Test
    fun rateRequestsCountUntilTheThirdAndFromTheFourteenthWithANetwork() {
        launch()
        // The launch itself counts as the first request.
        assertEquals(1, rateRequests)
        fun request(active: Boolean = true) {
            activity.maybeRequestRating(active)
            idle()
        }
        request()
        request()
        request(active = false)
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        request()
        // By here the inactive request and the one without a network have left the count at 3, and
        // no dialog is open.
        assertEquals(3 to null, rateRequests to rate)

        connectivity.setActiveNetworkInfo(network)
        // With the network back, the next request raises the count to 4 and opens the dialog.
        request()
        assertEquals(4, rateRequests)
        rate!!.findViewById<View>(R.id.btnLater).performClick()
        // After Later, ten more requests take the count from 4 to 14 with no dialog; the next one
        // resets it to 4 and opens the dialog again.
        repeat(10) { request() }
        assertEquals(14 to null, rateRequests to rate)
        request()
        assertEquals(4, rateRequests)
        assertTrue(rate != null)
    }

    @Test
    fun lowRatingFromTheSocialSheetEmailsTheMessageAndIsNeverRequestedAgain() = SmtpStandIn().use { smtp ->
        launch()
        activity.findViewById<View>(R.id.btnLike).performClick()
        idle()
        frag("FRAG_DLG_LIKE")!!.requireView().findViewById<View>(R.id.itemPlayStore).performClick()
        idle()
        rate!!.findViewById<View>(R.id.btnStar2).performClick()
        assertEquals(View.VISIBLE, rate!!.findViewById<View>(R.id.groupEtYourMessage).visibility)
        rate!!.findViewById<TextView>(R.id.etYourMessage).text = "Мало вопросов"
        rate!!.findViewById<View>(R.id.btnSubmit).performClick()
        idle()

        assertNull(rate)
        val mail = smtp.next()
        assertEquals("RateMessage - star:2, app_id:$pkg", mail.subject)
        assertTrue(mail.text, mail.text.contains("message_body = \"Мало вопросов\""))

        // Even with the counter set back to 3, an active request after a low rating leaves it at 3
        // and shows nothing.
        mainVm.prefs.edit().putInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 3).apply()
        activity.maybeRequestRating(true)
        idle()
        assertEquals(3 to null, rateRequests to rate)
    }

    @Test
    fun highRatingOnTheStartScreenEmailsPlayStoreOpenedAndOpensTheListing() = SmtpStandIn().use { smtp ->
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the stored 3 is in place before the launch request reads
        // it and the dialog opens on the start screen.
        app.getSharedPreferences(app.packageName, 0).edit().putInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 3).commit()
        launch()
        rate!!.findViewById<View>(R.id.btnStar5).performClick()
        // Five stars show the store message rather than the text field; submitting must both open
        // the market listing and mail a fixed body.
        assertEquals(View.VISIBLE, rate!!.findViewById<View>(R.id.tvMessageForPlayStore).visibility)
        rate!!.findViewById<View>(R.id.btnSubmit).performClick()
        idle()

        assertNull(rate)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("market://details?id=$pkg"), store.action to store.data)
        val mail = smtp.next()
        assertEquals("RateMessage - star:5, app_id:$pkg", mail.subject)
        assertTrue(mail.text, mail.text.contains("message_body = \"Play Store opened\""))
    }
}
