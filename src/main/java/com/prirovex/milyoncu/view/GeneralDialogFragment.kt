/*
 * Shows a reusable message dialog with up to two buttons. Its title, body, button labels and
 * behaviour type come from the fragment arguments that newInstance sets. onViewCreated reads those
 * arguments, styles the dialog window, wires the back key and both buttons, and hides any button
 * whose label is null. Each button first dismisses the dialog, then passes the type to
 * handleDlgGeneralType or validateDlgGeneralType, which may act through the activity-scoped
 * MainViewModel shared with the host activity.
 */
package com.prirovex.milyoncu.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.support.AppConstants
import app.extensions.hide
import app.quiz.viewmodel.MainViewModel
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class GeneralDialogFragment : DialogFragment() {

    /**
     * Scoped to the host activity, so the preferences and sign-out used below act on the same
     * MainViewModel instance the activity holds.
     */
    private val viewModel: MainViewModel by activityViewModels()

    companion object FACTORY {
        // A null btn2Txt hides the second button. The values go into the fragment arguments, so
        // they are restored when the framework re-creates the fragment.
        fun newInstance(title: String, content: String, btn1Txt: String, btn2Txt: String?, dlgGeneralType: DlgGeneralType): GeneralDialogFragment {
            val frag = GeneralDialogFragment()
            frag.arguments = bundleOf(
                    "title" to title,
                    "content" to content,
                    "btn1Txt" to btn1Txt,
                    "btn2Txt" to btn2Txt,
                    "dlgGeneralType" to dlgGeneralType)
            return frag
        }
    }

    /**
     * Dismisses even after the host has saved its state, where a plain dismiss would throw; the
     * closing may then not be kept in the saved state.
     */
    fun dismissWithoutStateLoss() {
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the DlgSample theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.DlgSample)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.new_frag_general_dlg, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString("title")
        val content = arguments?.getString("content")
        val btn1Txt = arguments?.getString("btn1Txt")
        val btn2Txt = arguments?.getString("btn2Txt")
        // The cast requires the type argument to be present, which newInstance always puts in the
        // arguments.
        val dlgGeneralType = arguments?.getSerializable("dlgGeneralType") as DlgGeneralType

        dialog!!.window!!.attributes.windowAnimations = R.style.DlgSampleAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(false)
        // Back is consumed on key-down for every type, but only DLG_GENERAL_DEFAULT closes the
        // dialog. A DLG_GENERAL_GOOGLE_SIGN_OUT dialog, for example, stays open until a button is
        // pressed. Key-up and other keys return false and pass through.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (dlgGeneralType == DlgGeneralType.DLG_GENERAL_DEFAULT) {
                            dismiss()
                        }
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvContent).text = content

        // Button 1 closes the dialog first and then runs the action for its type.
        if (btn1Txt != null) {
            requireView().findViewById<TextView>(R.id.btn1).setOnClickListener {
                dismiss()
                handleDlgGeneralType(dlgGeneralType)
            }
            requireView().findViewById<TextView>(R.id.btn1).text = btn1Txt
        } else {
            requireView().findViewById<TextView>(R.id.btn1).hide()
        }

        if (btn2Txt != null) {
            requireView().findViewById<TextView>(R.id.btn2).setOnClickListener {
                dismiss()
                validateDlgGeneralType(dlgGeneralType)
            }
            requireView().findViewById<TextView>(R.id.btn2).text = btn2Txt
        } else {
            requireView().findViewById<TextView>(R.id.btn2).hide()
        }
    }

    fun handleDlgGeneralType(dlgGeneralType: DlgGeneralType) {
        when (dlgGeneralType) {
            DlgGeneralType.DLG_GENERAL_PERMISSION_PUBLISH_ACTIONS -> {
                // Stores 1 under the publish-actions key; the safe calls skip the write if edit
                // returns null.
                viewModel.prefs.edit()?.putInt(AppConstants.publishActionsPermissionKey, 1)?.apply()
            }
            DlgGeneralType.DLG_GENERAL_PERMISSION_USER_FRIENDS -> {

            }
            DlgGeneralType.DLG_GENERAL_GOOGLE_SIGN_OUT -> {
                viewModel.signOut()
            }
            else -> {
            }
        }
    }

    // The second button triggers no extra action for any dialog type.
    fun validateDlgGeneralType(dlgGeneralType: DlgGeneralType) {
        when (dlgGeneralType) {
            DlgGeneralType.DLG_GENERAL_PERMISSION_PUBLISH_ACTIONS -> {

            }
            DlgGeneralType.DLG_GENERAL_PERMISSION_USER_FRIENDS -> {

            }
            DlgGeneralType.DLG_GENERAL_GOOGLE_SIGN_OUT -> {

            }
            else -> {
            }
        }
    }
}
