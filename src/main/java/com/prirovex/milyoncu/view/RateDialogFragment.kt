package com.prirovex.milyoncu.view

import android.animation.LayoutTransition
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.support.AppConstants
import app.support.UiHelper
import app.extensions.applyStyle
import app.extensions.getDrawable
import app.extensions.hide
import app.extensions.show
import app.quiz.viewmodel.MainViewModel
import app.quiz.viewmodel.RateViewModel
import kotlinx.android.synthetic.main.new_frag_rate_dlg.*
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class RateDialogFragment : DialogFragment() {

    lateinit var stars: Array<ImageView>

    private val rateViewModel: RateViewModel by viewModels()
    private val appViewModel: MainViewModel by activityViewModels()

    enum class RateState {
        INIT, GOOD, BAD
    }

    /**
     * Neither the stars nor the stored rating are touched here, so the INIT state leaves the stars
     * as the layout defines them.
     */
    fun showContinueState() {
        btnSubmit.text = resources.getString(R.string.cmnd_verb_btn_continue)
        btnSubmit.applyStyle(R.style.MyButtonDisabledForDialog)
        btnSubmit.setBackgroundResource(R.drawable.new_shp_bg_btn_dlg_disabled)
        btnSubmit.isEnabled = false
        groupSmile.hide()
        tvMessageForPlayStore.hide()
        groupEtYourMessage.hide()
    }

    fun showSendState(rating: Int) {
        btnSubmit.text = resources.getString(R.string.dlg_rate_btn_send)
        btnSubmit.applyStyle(R.style.MyButtonActiveForDialog)
        btnSubmit.setBackgroundResource(R.drawable.new_shp_bg_btn_dlg_active_with_effect)
        btnSubmit.isEnabled = true
        groupSmile.show()
        tvMessageForPlayStore.hide()
        groupEtYourMessage.show()
        renderRating(rating)
    }

    fun showPlayStoreState(rating: Int) {
        btnSubmit.text = resources.getString(R.string.dlg_rate_btn_open_play_store)
        btnSubmit.applyStyle(R.style.MyButtonActiveForDialog)
        btnSubmit.setBackgroundResource(R.drawable.new_shp_bg_btn_dlg_active_with_effect)
        btnSubmit.isEnabled = true
        groupSmile.show()
        tvMessageForPlayStore.show()
        // The message field is hidden here, so a GOOD submission sends a fixed body instead of
        // user text.
        groupEtYourMessage.hide()
        renderRating(rating)
    }

    /**
     * Rating must be 0..4; any other value falls through to resource id 0 in every lookup below.
     */
    fun renderRating(rating: Int) {
        val star = when (rating) {
            0 -> R.drawable.icons_rate_dlg_star_very_bad
            1 -> R.drawable.icons_rate_dlg_star_bad
            2 -> R.drawable.icons_rate_dlg_star_neutral
            3 -> R.drawable.icons_rate_dlg_star_good
            4 -> R.drawable.icons_rate_dlg_star_excellent
            else -> 0
        }
        val smile = when (rating) {
            0 -> R.drawable.icons_rate_dlg_smile_very_bad
            1 -> R.drawable.icons_rate_dlg_smile_bad
            2 -> R.drawable.icons_rate_dlg_smile_neutral
            3 -> R.drawable.icons_rate_dlg_smile_good
            4 -> R.drawable.icons_rate_dlg_smile_excellent
            else -> 0
        }

        val tvSmileStyle = when (rating) {
            0 -> R.style.CustomRateTextsVeryBad
            1 -> R.style.CustomRateTextsBad
            2 -> R.style.CustomRateTextsNeutral
            // The two good ratings share one text style but keep separate texts.
            3, 4 -> R.style.CustomRateTextsGoodExcellentDark
            else -> 0
        }

        val tvSmileText = when (rating) {
            0 -> R.string.dlg_rate_smile_txt_very_bad
            1 -> R.string.dlg_rate_smile_txt_bad
            2 -> R.string.dlg_rate_smile_txt_neutral
            3 -> R.string.dlg_rate_smile_txt_good
            4 -> R.string.dlg_rate_smile_txt_excellent
            else -> 0
        }

        ivSmile.setImageDrawable(getDrawable(resources, smile, context?.theme))

        tvSmile.applyStyle(tvSmileStyle)
        tvSmile.text = resources.getString(tvSmileText)

        // Stars up to the chosen rating are highlighted, the rest reset to the empty star
        for (i in 0 until stars.size) {
            // Every star up to and including the chosen index gets that rating's drawable, so
            // rating 2 fills three stars with the neutral star.
            if (i <= rating) {
                stars[i].setImageDrawable(getDrawable(resources, star, context?.theme))
            } else {
                stars[i].setImageDrawable(getDrawable(resources, R.drawable.icons_rate_dlg_star, context?.theme))
            }
        }

        // Saved so submitRating and view recreation use the last rendered rating.
        rateViewModel.stars = rating
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_frag_rate_dlg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(true)
        // Only key-down dismisses, so the key-up of the same back press is not consumed.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                return@OnKeyListener true
            }
            false
        })

        // The root must already have a LayoutTransition, or this dereference throws. CHANGING
        // animates the dialog resizing as groups are shown and hidden.
        with(frag_rate_dlg_root.layoutTransition) {
            setDuration(300)
            enableTransitionType(LayoutTransition.CHANGING)
        }

        // Must be assigned before the state is restored below, because renderRating walks this
        // array.
        stars = arrayOf(
            btnStar1,
            btnStar2,
            btnStar3,
            btnStar4,
            btnStar5,
        )

        Log.d(AppConstants.tag, "Rate Dlg DlgState = ${rateViewModel.state}")

        // The state and rating live in the view model, so a recreated view shows the last choice
        // again instead of starting over.
        when(rateViewModel.state) {
            RateState.INIT -> showContinueState()
            RateState.BAD -> showSendState(rateViewModel.stars)
            RateState.GOOD -> showPlayStoreState(rateViewModel.stars)
        }

        val activateBadResponse: (Int) -> Unit = { rating ->
            rateViewModel.state = RateState.BAD
            showSendState(rating)
        }
        // The first three stars lead to the in-app feedback form; only the top two lead to the
        // Play Store.
        btnStar1.setOnClickListener { activateBadResponse(0) }
        btnStar2.setOnClickListener { activateBadResponse(1) }
        btnStar3.setOnClickListener { activateBadResponse(2) }

        val activateGoodResponse: (Int) -> Unit = { rating ->
            rateViewModel.state = RateState.GOOD
            showPlayStoreState(rating)
        }
        btnStar4.setOnClickListener { activateGoodResponse(3) }
        btnStar5.setOnClickListener { activateGoodResponse(4) }

        btnSubmit.setOnClickListener { submitRating() }

        btnLater.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun submitRating() {
        // The rated flag is written before either branch runs, so the app counts as rated even if
        // sending then fails.
        appViewModel.prefs.edit()?.putBoolean(AppConstants.ratedKey, true)?.apply()

        // The stored rating is a 0-based index, so starCount runs 1..5; a stored rating of 3 is
        // reported as "star:4".
        val starCount = rateViewModel.stars + 1
        val appId = appViewModel.appPackageName
        val subject =
            """RateMessage - star:$starCount, app_id:$appId"""
        when (rateViewModel.state) {
            RateState.GOOD -> {
                val body = """
                        star = "${starCount}",
                        message_body = "Play Store opened",
                        app_id = "${appId}",
                        player_name = "${appViewModel.currentPlayer?.displayName}",
                        player_id = "${appViewModel.currentPlayer?.playerId}"
                    """.trimIndent()
                appViewModel.sendEmail(subject, body)
                // The dialog is dismissed before the store listing is opened.
                dismiss()
                (activity as? MainActivity)?.openStoreListing()
            }
            RateState.BAD -> {
                val body =
                    """
                        star = "${starCount}",
                        message_body = "${etYourMessage.text}",
                        app_id = "${appId}",
                        player_name = "${appViewModel.currentPlayer?.displayName}",
                        player_id = "${appViewModel.currentPlayer?.playerId}"
                    """.trimIndent()

                appViewModel.sendEmail(subject, body)

                UiHelper.showSnackbar(
                    activity as? MainActivity,
                    resources.getString(R.string.dlg_rate_after_send),
                    AppConstants.snackbarDuration
                )

                dismiss()
            }
            // The submit button is disabled in the INIT state, so only a direct call reaches this
            // branch.
            RateState.INIT -> {
                throw RuntimeException("The sate must not be INIT. Check it. Current state = $rateViewModel.dlgState")
            }
        }
    }

    companion object {
        fun newInstance(): RateDialogFragment {
            return RateDialogFragment()
        }
    }
}
