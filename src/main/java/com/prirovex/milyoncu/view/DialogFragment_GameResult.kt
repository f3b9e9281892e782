/*
 * Shows a full-screen dialog when a game round ends (won, lost or timed out) or when the player
 * asks to exit. It shows the prizes, and its two main buttons either leave the game or restart or
 * resume it. newInstance stores the level index and dialog type as arguments, and onViewCreated
 * reads them back. The dialog has two panels: a full result panel (FIRST) and a minimized panel
 * (SECOND). changeDlgState records the active panel in a dialog-scoped GameStateViewModel and
 * rebuilds that panel, calling updateDialogContent for FIRST. Prizes come from the activity-scoped
 * GameViewModel, points are credited through MainViewModel, and rewarded-ad callbacks either
 * revive the game or double the points. Several actions cast the fragment tagged "FRAG_GAME" to
 * GameFragment, so that fragment must be in the parent fragment manager.
 */
package com.prirovex.milyoncu.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.support.AdAction
import app.support.AdManager
import app.support.AppConstants
import app.support.UiHelper
import app.quiz.core.ext.LocaleContextWrapper
import app.extensions.ViewUtils
import app.quiz.viewmodel.GameStateViewModel
import app.quiz.viewmodel.GameViewModel
import app.quiz.viewmodel.MainViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.new_frag_game_dlg.*
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class DialogFragment_GameResult : DialogFragment() {

    private val gameState: GameStateViewModel by viewModels()
    /**
     * Shared with the activity; holds the prize for each level and the second-chance and revive
     * flags.
     */
    private val prizeModel: GameViewModel by activityViewModels()
    /**
     * Activity-scoped; receives the credited points and holds the interstitial counters that the
     * buttons increment.
     */
    private val progressModel: MainViewModel by activityViewModels()

    /**
     * Chooses the texts, header colour and visible buttons in updateDialogContent, and what btnGD1
     * and btnGD2 do. Only TYPE_EXIT can be closed with the back key, and only TYPE_EXIT resumes
     * the game from btnGD2.
     */
    enum class DlgType {
        TYPE_WON,
        TYPE_LOST,
        TYPE_EXIT,
        TYPE_TIME_END
    }

    /**
     * FIRST is the full result panel; SECOND is the minimized panel with the feedback button.
     * Pressing back in SECOND returns to FIRST.
     */
    enum class DlgState {
        FIRST,
        SECOND
    }

    /**
     * The level the round ended on. It is passed to every prize lookup and to the bonus threshold
     * in updateBonusButton.
     */
    private var levelIndex: Int = 0
    /**
     * Stays null until onViewCreated reads the arguments; updateDialogContent throws if it is
     * still null.
     */
    var dlgType: DlgType? = null
        private set

    companion object Factory {
        /**
         * The Bundle keys "levelIndex" and "dlgType" must match the ones read in onViewCreated.
         * Using arguments lets the values survive fragment recreation.
         */
        fun newInstance(levelIndex: Int, dlgType: DlgType) : DialogFragment_GameResult {

            val dlgGame = DialogFragment_GameResult()

            dlgGame.arguments = Bundle().apply {
                putInt("levelIndex", levelIndex)
                putSerializable("dlgType", dlgType)
            }

            return dlgGame
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(LocaleContextWrapper.wrap(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen theme lets the root view cover the screen; changeDlgState tints the root
        // background as a shadow over the game.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The synthetic view properties used below resolve from this inflated view, so no method
        // that touches them may run before onViewCreated.
        return inflater.inflate(R.layout.new_frag_game_dlg, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // Fails with an exception if the dialog was created without newInstance, because arguments
        // would be null.
        levelIndex = arguments!!.getInt("levelIndex")
        dlgType = arguments!!.getSerializable("dlgType") as DlgType

        dialog!!.window!!.attributes.windowAnimations =
            R.style.DlgSampleAnimation
        // A transparent window background lets the layout's own tinted root background show.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.setCanceledOnTouchOutside(false)
        // Consumes only the ACTION_DOWN of the back key, so back never closes the dialog by
        // default. In FIRST, only TYPE_EXIT is dismissed; in SECOND, back switches to FIRST. Every
        // other key event returns false.
        dialog!!.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                when (gameState.getDlgState()) {
                    DlgState.FIRST -> {
                        when (dlgType) {
                            DialogFragment_GameResult.DlgType.TYPE_EXIT -> dismiss()
                            else -> {}
                        }
                    }
                    DlgState.SECOND -> changeDlgState(DlgState.FIRST)
                }

                return@setOnKeyListener true
            } else
                return@setOnKeyListener false
        }

        // If dismiss throws IllegalStateException, the exception is sent to Crashlytics and
        // dismissAllowingStateLoss closes the dialog instead.
        btnGD1.setOnClickListener {
            try{
                dismiss()
            }catch(e: java.lang.IllegalStateException){
                FirebaseCrashlytics.getInstance().recordException(e)
                dismissAllowingStateLoss()
            }

            prizeModel.resetPrize()

            // A finished round credits the earned prize through saveGameResult(true); an exit
            // credits the current prize. After leaving the game screen, an exit also schedules an
            // interstitial on the main looper 500 ms later.
            when (dlgType) {
                DlgType.TYPE_WON, DlgType.TYPE_LOST, DlgType.TYPE_TIME_END -> {
                    saveGameResult(true)
                    activity?.onBackPressed()
                }
                DlgType.TYPE_EXIT -> {
                    saveGameResult(false)
                    activity?.onBackPressed()
                    Handler(Looper.getMainLooper()).postDelayed({ AdManager.showInterstitial(progressModel) }, 500)
                }
                null -> {}

            }
        }
        btnGD2.setOnClickListener {

            // Throws if no GameFragment is tagged "FRAG_GAME".
            val frg = parentFragmentManager.findFragmentByTag("FRAG_GAME") as GameFragment

            when (dlgType) {
                DlgType.TYPE_WON,
                DlgType.TYPE_LOST,
                DlgType.TYPE_TIME_END -> {
                    // Starting a new round counts toward both interstitial counters.
                    progressModel.setFirstModeCount(progressModel.interstitialCountForFirstMode + 1)
                    progressModel.setSecondModeCount(progressModel.interstitialCountForSecondMode + 1)

                    // saveGameResult reads the prizes from prizeModel, so here it runs before
                    // resetPrize clears them for the new round.
                    saveGameResult(true)
                    prizeModel.resetPrize()
                    frg.startGame()
                    (activity as? MainActivity)?.maybeRequestRating(false)
                }

                // Exit was declined, so the paused round continues without crediting points.
                DialogFragment_GameResult.DlgType.TYPE_EXIT -> frg.resumeGame()
                null -> {}
            }

            // Runs for every type, including null, before the dialog closes.
            AdManager.notifyDialogClosed(progressModel)

            dismiss()
        }

        btnSecondChance.setOnClickListener {
            // Offers a rewarded ad for the SECOND_CHANCE placement; btnBonus below uses the same
            // dialog for the BONUS placement.
            RewardAdDialog.LAUNCHER.show(progressModel,
                activity as? MainActivity,
                resources.getString(R.string.dlg_rewarded_ad_suggest_game_txt),
                AppConstants.AdPlacement.SECOND_CHANCE
            )
        }

        btnBonus.setOnClickListener {
            RewardAdDialog.LAUNCHER.show(
                progressModel,
                activity as? MainActivity,
                resources.getString(R.string.dlg_rewarded_ad_suggest_game_txt),
                AppConstants.AdPlacement.BONUS)
        }

        btnMinimize.setOnClickListener {
            changeDlgState(DlgState.SECOND)
        }
        btnBack.setOnClickListener {
            changeDlgState(DlgState.FIRST)
        }

        // One listener serves both the icon and its label. The feedback dialog opens only while
        // gameState says no feedback was sent; otherwise a snackbar reports it.
        val thisIsWrong_onClickListener = View.OnClickListener {
            if(!gameState.isFeedbackSent()) {
                (activity as? MainActivity)?.showDialogFragment(FeedbackDialog.newInstance(), "FRAG_DLG_QUESTION_FEEDBACK")
            } else
                UiHelper.showSnackbarFromFragment(this,
                    getString(R.string.dlg_game_question_has_already_been_complained),
                    AppConstants.LogTags.errorDuration())
        }

        btnThisIsWrong.setOnClickListener(thisIsWrong_onClickListener)
        tvBtnThisIsWrong.setOnClickListener(thisIsWrong_onClickListener)

        // Re-applies whichever panel gameState holds, so after recreation the same panel is shown
        // again and its content is rebuilt.
        changeDlgState(gameState.getDlgState())

        // In test mode, the winner layout replaces whatever content changeDlgState just built,
        // whatever dlgType is.
        if(progressModel.isTestMode)
            setupWinnerView()

    }

    /**
     * Builds the winner look of the FIRST panel without reading prizes or gameState. The earned
     * text comes from AppConstants, and the bonus button is shown enabled unconditionally. The
     * panel state in gameState is left unchanged.
     */
    fun setupWinnerView(){
        ViewUtils.show(gameDlgFirst)
        ViewUtils.hide(gameDlgSecond)

        ViewUtils.tintBackground(root.background, resources, R.color.colors_custom_gamedlg_background_shadow)

        tvStatus.text = resources.getString(R.string.txt_winner)

        ViewUtils.tintBackground(vHeadView.background, resources, R.color.colors_custom_correct_message_background)

        btnGD1.name = resources.getString(R.string.btn_home)
        btnGD2.name = resources.getString(R.string.btn_new_game)

        ViewUtils.show(lytEarned)
        tvEarned.text = AppConstants.LogTags.earnedPointsText()

        ViewUtils.hide(lytCurrent)

        ViewUtils.hide(btnSecondChance)

        ViewUtils.hide(btnMinimize)

        ViewUtils.show(btnBonus)
        btnBonus.image = ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_btn_coins_bag, context?.theme)
        btnBonus.enabledTextColor = true

    }

    /**
     * Fills the FIRST panel for dlgType, using the earned and current prizes for levelIndex. Shown
     * amounts pass through formatPoints, so they include the multiplier. Throws
     * UnsupportedOperationException when dlgType is null.
     */
    fun updateDialogContent() {
        val earned = prizeModel.earnedPrizeAt(levelIndex)
        val currentMoney = prizeModel.currentPrizeAt(levelIndex)

        when (dlgType) {
            DialogFragment_GameResult.DlgType.TYPE_WON -> {

                tvStatus.text = resources.getString(R.string.txt_winner)

                ViewUtils.tintBackground(vHeadView.background, resources, R.color.colors_custom_correct_message_background)

                btnGD1.name = resources.getString(R.string.btn_home)
                btnGD2.name = resources.getString(R.string.btn_new_game)

                ViewUtils.show(lytEarned)
                tvEarned.text = formatPoints(earned.get())

                ViewUtils.hide(lytCurrent)

                ViewUtils.hide(btnSecondChance)

                ViewUtils.show(btnMinimize)

                // isWinner = true keeps the bonus button from being hidden just because a second
                // chance is still available.
                updateBonusButton(gameState.isBonusButtonEnabled(), prizeModel.isSecondChanceAvailable(), true)

            }
            DialogFragment_GameResult.DlgType.TYPE_LOST -> {

                tvStatus.text = resources.getString(R.string.txt_loser)

                ViewUtils.tintBackground(vHeadView.background, resources, R.color.colors_custom_wrong_message_background)

                btnGD1.name = resources.getString(R.string.btn_home)
                btnGD2.name = resources.getString(R.string.btn_new_game)

                ViewUtils.show(lytEarned)
                tvEarned.text = formatPoints(earned.get())

                ViewUtils.hide(lytCurrent)

                // Lost and time-end offer the second chance only while prizeModel reports it as
                // available.
                setSecondChanceEnabled(prizeModel.isSecondChanceAvailable())

                // Only lost and won can be minimized; time-end and exit hide the minimize button.
                ViewUtils.show(btnMinimize)

                updateBonusButton(gameState.isBonusButtonEnabled(), prizeModel.isSecondChanceAvailable())

            }
            DialogFragment_GameResult.DlgType.TYPE_TIME_END -> {

                tvStatus.text = resources.getString(R.string.txt_time_end)

                ViewUtils.tintBackground(vHeadView.background, resources, R.color.colors_custom_wrong_message_background)

                btnGD1.name = resources.getString(R.string.btn_home)
                btnGD2.name = resources.getString(R.string.btn_new_game)

                ViewUtils.show(lytEarned)
                tvEarned.text = formatPoints(earned.get())

                ViewUtils.hide(lytCurrent)

                setSecondChanceEnabled(prizeModel.isSecondChanceAvailable())

                ViewUtils.hide(btnMinimize)

                updateBonusButton(gameState.isBonusButtonEnabled(), prizeModel.isSecondChanceAvailable())

            }
            DialogFragment_GameResult.DlgType.TYPE_EXIT -> {
                tvStatus.text = resources.getString(R.string.txt_do_you_want_exit)

                ViewUtils.tintBackground(vHeadView.background, resources, R.color.colors_custom_correct_message_background)

                Log.i(AppConstants.LogTags.logTag(), "lvlCurrentMoney index= ${currentMoney.index()}")

                // The label depends on the player's current prize step: "end" when
                // currentMoney.index() is 0, "take points" otherwise.
                btnGD1.name = (
                    if(currentMoney.index() == 0) resources.getString(R.string.cmnd_verb_btn_end)
                    else resources.getString(R.string.cmnd_verb_btn_take_points)
                )
                btnGD2.name = resources.getString(R.string.cmnd_verb_btn_continue)

                btnGD2.image = (
                    ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_btn_play, context?.theme)
                )

                // Exit is the only type that shows the current prize next to the earned one, since
                // taking points credits the current prize.
                ViewUtils.show(lytCurrent)
                tvCurrent.text = formatPoints(currentMoney.get())

                ViewUtils.show(lytEarned)
                tvEarned.text = formatPoints(earned.get())

                ViewUtils.hide(btnSecondChance)

                ViewUtils.hide(btnMinimize)

                ViewUtils.hide(btnBonus)

            }
            else -> throw UnsupportedOperationException("FragDlgGame DlgType not set correctly. Please set int on opening")
        }
    }

    /**
     * Stores the state first and then reads it back from gameState. FIRST refreshes the content,
     * applies the darker shadow tint and shows the game fragment's back arrow. SECOND refreshes
     * the feedback button, applies the minimized tint and animates the arrow away.
     */
    fun changeDlgState(dlgState: DlgState) {
        val frag = parentFragmentManager.findFragmentByTag("FRAG_GAME") as GameFragment

        gameState.setDlgState(dlgState)

        when (gameState.getDlgState()) {
            DlgState.FIRST -> {
                updateDialogContent()

                ViewUtils.tintBackground(root.background, resources, R.color.colors_custom_gamedlg_background_shadow)
                ViewUtils.show(gameDlgFirst)
                ViewUtils.hide(gameDlgSecond)
                frag.view?.findViewById<ImageView>(R.id.ivBackArrow)?.let { ViewUtils.show(it) }
            }
            DlgState.SECOND -> {

                // Re-applies the stored flag, which updateFeedbackButton writes back to gameState
                // unchanged.
                updateFeedbackButton(gameState.isFeedbackSent())

                ViewUtils.tintBackground(root.background, resources, R.color.colors_custom_gamedlg_backgroundshadow_minimized)
                ViewUtils.hide(gameDlgFirst)
                ViewUtils.show(gameDlgSecond)
                frag.view?.findViewById<ImageView>(R.id.ivBackArrow)?.let { ViewUtils.animateHide(it) }
            }
        }
    }

    /**
     * Forwards the opposite flag to prizeModel.markSecondChanceUsed before toggling visibility, so
     * every FIRST-state refresh for lost or time-end also writes to prizeModel.
     */
    fun setSecondChanceEnabled(isEnabled: Boolean) {

        prizeModel.markSecondChanceUsed(!isEnabled)

        if (isEnabled)
            ViewUtils.show(btnSecondChance)
        else
            ViewUtils.hide(btnSecondChance)

    }

    /**
     * Revives the round after a second chance. For TYPE_LOST, setRevived and showCurrentLevel are
     * posted to this thread's Handler, so they run after the dismiss request. closeAfter is passed
     * to showCurrentLevel. TYPE_TIME_END revives, resets the second chance and resumes at once.
     * Any other type is only recorded to Crashlytics. Every branch dismisses with state loss
     * allowed.
     */
    fun closeAfterSecondChance(closeAfter: Boolean = true) {
        val frag = parentFragmentManager.findFragmentByTag("FRAG_GAME") as GameFragment

        // Hides the button and, through setSecondChanceEnabled, marks the chance as used in
        // prizeModel.
        setSecondChanceEnabled(false)

        when (dlgType) {
            DlgType.TYPE_LOST -> {
                Handler().post{
                    prizeModel.setRevived(true)
                    frag.showCurrentLevel(closeAfter)
                }
                dismissAllowingStateLoss()
            }

            DlgType.TYPE_TIME_END -> {
                prizeModel.setRevived(true)
                prizeModel.resetSecondChance()
                frag.resumeGame()
                dismissAllowingStateLoss()
            }

            else -> {
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException("Second Chance have not to be visible in this type of DlgGame. dlgType = $dlgType")
                )
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Marks the game finished in gameState. It credits either the earned prize or the current
     * prize for levelIndex, and passes the multiplier separately to addPoints rather than
     * pre-multiplying it.
     */
    fun saveGameResult(isSaveWon: Boolean) {
        gameState.setFinished(true)

        val prizeToSave = if (isSaveWon) prizeModel.earnedPrizeAt(levelIndex) else prizeModel.currentPrizeAt(levelIndex)

        progressModel.addPoints(prizeToSave, gameState.pointsMultiplier())
    }

    fun formatPoints(points: Int): String {
        // Example: points 500 with a multiplier of 2 gives "1000".
        return (points * gameState.pointsMultiplier()).toString()
    }

    fun applyDoublePoints() {
        gameState.setRoundState(2)
        updateBonusButton(false, prizeModel.isSecondChanceAvailable())
        gameState.setBonusButtonEnabled(false)
        updateDialogContent()
    }

    /**
     * Example: at levelIndex 3 the button is always hidden. At levelIndex 5, a lost round with a
     * second chance hides it, and a won round shows it. The enabled flag is stored in gameState
     * only when the button is shown.
     */
    fun updateBonusButton(isEnabled: Boolean, isSecondChanceAvailable: Boolean, isWinner: Boolean = false) {
        // Hidden while a second chance is offered (unless won) and on the first levels
        if((isSecondChanceAvailable && !isWinner) || levelIndex < 4) {
            ViewUtils.hide(btnBonus)
            return
        }
        ViewUtils.show(btnBonus)
        Log.i(AppConstants.LogTags.logTag(), "bonusIsEnabled = $isEnabled")
        gameState.setBonusButtonEnabled(isEnabled)

        if(isEnabled){
            btnBonus.isEnabled = true
            btnBonus.image = ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_btn_coins_bag, context?.theme)
            btnBonus.enabledTextColor = true
        } else {
            btnBonus.isEnabled = false
            btnBonus.image = ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_btn_coins_bag_disabled, context?.theme)
            btnBonus.enabledTextColor = false
        }
    }

    /**
     * isSent means feedback was already sent: true shows the disabled icon and colour. The flag
     * is also stored in gameState.
     */
    fun updateFeedbackButton(isSent: Boolean) {
        gameState.setFeedbackSent(isSent)
        // Update button image and text color
        if(isSent){
            ivBtnThisIsWrong.setImageDrawable(ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_minimize_feedback_btn_disabled, context?.theme))
            tvBtnThisIsWrong.setTextColor(ResourcesCompat.getColor(resources, R.color.colors_on_surface_disabled, null))
        } else {
            ivBtnThisIsWrong.setImageDrawable(ViewUtils.loadDrawable(resources, R.drawable.icons_game_dlg_minimize_feedback_btn, context?.theme))
            tvBtnThisIsWrong.setTextColor(ResourcesCompat.getColor(resources, R.color.colors_on_surface_high_emphasis, null))
        }
    }
    /**
     * A completed rewarded ad revives the round and then calls applyReward with 2. When the load
     * result arrives and the network is up, the round is revived without closing (closeAfter =
     * false) and an interstitial is shown. Its callback bumps the first-mode counter when the ad
     * was not opened, and always restarts the game countdown. With no network, a snackbar is shown
     * and nothing changes.
     */
    fun showRewardedAd() {
        AdManager.showRewardedAd(
            activity as? MainActivity,
            progressModel,
            onRewarded = { isSuccess ->
                Log.d(AppConstants.LogTags.logTag(), "Ad Rewarded = $isSuccess")
                if (isSuccess) {
                    closeAfterSecondChance()
                    AdManager.applyReward(progressModel, 2)
                } else UiHelper.showSnackbarFromFragment(this,
                    getString(R.string.txt_message_ad_need_to_complete),
                    AppConstants.LogTags.errorDuration())
            },
            onLoadResult = { type ->
                if (UiHelper.isNetworkAvailable(activity)) {
                    closeAfterSecondChance(false)
                    AdManager.showInterstitialWithCallback(progressModel) {
                        if (it == AdAction.ACTION_WASNT_OPENED) {
                            progressModel.setFirstModeCount(progressModel.interstitialCountForFirstMode + 1)
                        }
                        (parentFragmentManager.findFragmentByTag("FRAG_GAME") as GameFragment).restartCountdown()
                    }
                } else UiHelper.showSnackbarFromFragment(this,
                    getString(R.string.txt_message_ad_need_an_internet_connection) + " " + getString(R.string.txt_fail_internet_connection),
                    AppConstants.LogTags.networkErrorDuration())
            }
        )
    }

    /**
     * Same flow as showRewardedAd, but the reward doubles the points through applyDoublePoints and
     * confirms with a success snackbar.
     */
    fun showDoublePointsAd(){
        AdManager.showRewardedAd(
            activity as? MainActivity,
            progressModel,
            onRewarded = { success ->
                Log.d(AppConstants.LogTags.logTag(), "Ad Rewarded = $success")
                if (success) {
                    applyDoublePoints()
                    AdManager.applyReward(progressModel, 2)
                    UiHelper.showSnackbarFromFragment(this,
                        getString(R.string.dlg_game_points_were_doubled),
                        AppConstants.LogTags.successDuration())
                } else UiHelper.showSnackbarFromFragment(this,
                    getString(R.string.txt_message_ad_need_to_complete),
                    AppConstants.LogTags.errorDuration())
            },
            onLoadResult = { type ->
                if (UiHelper.isNetworkAvailable(activity)) {
                    // This fallback doubles the points but calls no applyReward.
                    AdManager.showInterstitialWithCallback(progressModel) {
                        if (it == AdAction.ACTION_WASNT_OPENED) {
                            progressModel.setFirstModeCount(progressModel.interstitialCountForFirstMode + 1)
                        }
                       // Runs after the interstitial callback whatever AdAction was returned, so
                       // the points are doubled even when the ad did not open.
                       applyDoublePoints()
                    }
                } else UiHelper.showSnackbarFromFragment(this,
                    getString(R.string.txt_message_ad_need_an_internet_connection) + " " + getString(R.string.txt_fail_internet_connection),
                    AppConstants.LogTags.networkErrorDuration())
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
