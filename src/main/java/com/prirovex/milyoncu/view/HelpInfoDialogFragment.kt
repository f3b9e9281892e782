/*
 * Shows a help dialog with a single OK button and records that it was seen. Whether it closes
 * through OK or the back key, onDismiss stores true under helpInfoShownKey in the preferences of
 * the activity-scoped MainViewModel.
 */
package com.prirovex.milyoncu.view

import android.content.DialogInterface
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
import app.quiz.viewmodel.MainViewModel
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class HelpInfoDialogFragment : DialogFragment() {

    private val viewModel: MainViewModel by activityViewModels()

    companion object FACTORY {
        fun newInstance(): HelpInfoDialogFragment {
            val frag = HelpInfoDialogFragment()
            // The arguments are empty; the dialog needs no input.
            frag.arguments = bundleOf()
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DlgSample)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.new_frag_help_info_dlg, container)

    /**
     * This runs for every dismissal, so the flag is written no matter which control closed the
     * dialog; the safe calls skip the write if edit returns null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.prefs.edit()?.putBoolean(AppConstants.helpInfoShownKey, true)?.apply()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window!!.attributes.windowAnimations = R.style.DlgSampleAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Outside taps are ignored, leaving OK and back as the close paths handled here.
        dialog!!.setCanceledOnTouchOutside(false)
        // Back is consumed on key-down and dismisses the dialog, which in turn triggers onDismiss.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        dismiss()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        requireView().findViewById<TextView>(R.id.btnOk).setOnClickListener {
            dismiss()
        }
    }
}
