/*
 * Offers the player a rewarded ad for help buttons, a second chance or bonus points, and sends
 * acceptance to the fragment that runs the ad. LAUNCHER.show checks a preference for each type: if
 * the player opted out of the prompt, it calls the target fragment directly; otherwise it builds
 * this dialog with the text, the type and an optional help key as arguments. The accept button
 * dismisses the dialog and finds the same target by tag. The checkbox writes the opt-out
 * preference that show reads the next time.
 */
package com.prirovex.milyoncu.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.quiz.viewmodel.MainViewModel
import app.support.AppConstants as Constants
import app.support.AppConstants.HelpButtonKey
import app.support.AppConstants.AdPlacement as RewardedAdSuggestType
import app.quiz.core.ViewIds
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class RewardAdDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DlgSample)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.new_frag_rewarded_ad_suggest_dlg, container)

    private val mainVModel by activityViewModels<MainViewModel>()

    companion object LAUNCHER {
        fun show(mainVModel: MainViewModel,
                 activity: MainActivity?,
                 content: String,
                 suggestType: RewardedAdSuggestType,
                 keyBtnHelp: HelpButtonKey? = null) {
            // the user chose not to see the suggestion again, so act at once
            if (mainVModel.prefs.getBoolean(suggestType.prefKey, false)) {
                // HELP_BTNS goes to the game fragment tagged "FRAG_GAME" with the help key, which
                // must then be non-null; the other two types go to the result dialog tagged
                // "FRAG_DLG_GAME". These are plain casts, so each lookup must find a fragment of
                // that type or the cast throws.
                when (suggestType) {
                    RewardedAdSuggestType.HELP_BTNS ->  {
                        (activity?.supportFragmentManager?.findFragmentByTag("FRAG_GAME") as GameFragment)
                            .requestRewardedHelp(keyBtnHelp!!)
                    }
                    RewardedAdSuggestType.SECOND_CHANCE -> {
                        (activity?.supportFragmentManager
                            ?.findFragmentByTag("FRAG_DLG_GAME") as DialogFragment_GameResult)
                            .showRewardedAd()
                    }
                    RewardedAdSuggestType.BONUS -> {
                        (activity?.supportFragmentManager
                            ?.findFragmentByTag("FRAG_DLG_GAME") as DialogFragment_GameResult)
                            .showDoublePointsAd()
                    }
                }
            }
            else {
                // Nothing is shown when activity is null.
                activity?.showDialogFragment(createInstance(content, suggestType, keyBtnHelp), "FRAG_DLG_REWARDED_AD_SUGGEST")
            }
        }

        // The arguments go into a Bundle so they survive recreation of the fragment; keyBtnHelp
        // may be null because only HELP_BTNS uses it.
        fun createInstance(content: String,
                           suggestType: RewardedAdSuggestType,
                           keyBtnHelp: HelpButtonKey?): RewardAdDialog {

            val dialog = RewardAdDialog()
            dialog.arguments = Bundle().also {
                it.putString("content", content)
                it.putSerializable("suggestType", suggestType)
                it.putSerializable("keyBtnHelp", keyBtnHelp)
            }
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val content = arguments?.getString("content")
        // suggestType must be present because this cast is non-nullable; keyBtnHelp uses as? and
        // stays null for the other types.
        val suggestType = arguments?.getSerializable("suggestType") as RewardedAdSuggestType
        val keyBtnHelp = arguments?.getSerializable("keyBtnHelp") as? HelpButtonKey

        dialog!!.window!!.attributes.windowAnimations = R.style.DlgSampleAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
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

        view.findViewById<TextView>(ViewIds.tvContent).text = content
        // Declining only closes the dialog and requests no ad.
        view.findViewById<TextView>(ViewIds.btn1).setOnClickListener {
            Log.i(Constants.logTag(), "onWasNotOppened, inFragDlgRewardedAdSuggest btn1  activity = $activity ")
            dismiss()
        }
        view.findViewById<TextView>(ViewIds.btn2).setOnClickListener {
            dismiss()
            Log.i(Constants.logTag(), "onWasNotOppened, inFragDlgRewardedAdSuggest  activity = $activity ")
            // This routes the same way as show, but with null checks and as? casts, so a missing
            // or mismatched target fragment is skipped and nothing happens.
            when (suggestType) {
                RewardedAdSuggestType.HELP_BTNS -> {
                    parentFragmentManager.findFragmentByTag("FRAG_GAME")?.let {
                        (it as? GameFragment)?.requestRewardedHelp(keyBtnHelp!!)
                    }
                }
                RewardedAdSuggestType.SECOND_CHANCE -> {
                    parentFragmentManager.findFragmentByTag("FRAG_DLG_GAME")?.let {
                        (it as? DialogFragment_GameResult)?.showRewardedAd()
                    }
                }
                RewardedAdSuggestType.BONUS -> {
                    parentFragmentManager.findFragmentByTag("FRAG_DLG_GAME")?.let {
                        (it as? DialogFragment_GameResult)?.showDoublePointsAd()
                    }
                }
            }
        }
        // Each type has its own preference key, so opting out of one prompt leaves the others in
        // place; unchecking writes false, and the prompt then shows again.
        view.findViewById<CheckBox>(ViewIds.cbDontShow).setOnCheckedChangeListener { _, isChecked ->
            mainVModel.prefs.edit()?.putBoolean(suggestType.prefKey, isChecked)?.apply()
        }

    }

    /**
     * Unlike dismiss, dismissAllowingStateLoss does not throw when it is called after the host has
     * saved its state.
     */
    fun dismissSafely() {
        dismissAllowingStateLoss()
    }

}
