/*
 * Shows a dialog with a correct-answer string, passed as the only argument from newInstance and
 * displayed in tvCorrectAnswer. Tapping outside does not close it; the OK button or the back key
 * dismisses it.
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
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class GeniusDialogFragment : DialogFragment() {

    companion object FACTORY {
        fun newInstance(correctAnswer: String): GeniusDialogFragment {
            val frag = GeniusDialogFragment()
            frag.arguments = bundleOf(
                    "correctAnswer" to correctAnswer)
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the dialog exists so the DlgSample theme applies.
        setStyle(STYLE_NORMAL, R.style.DlgSample)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.new_frag_genius_dlg, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null if the argument is missing, which leaves the text view empty.
        val correctAnswer = arguments?.getString("correctAnswer")

        // A custom open and close animation and a transparent window background mean only the
        // layout's own shapes show.
        dialog!!.window!!.attributes.windowAnimations = R.style.DlgSampleAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(false)
        // Back is consumed on key-down and closes the dialog; key-up returns false, so the closing
        // runs once per press.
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

        requireView().findViewById<TextView>(R.id.tvCorrectAnswer).text = correctAnswer
        requireView().findViewById<TextView>(R.id.btnOk).setOnClickListener {
            dismiss()
        }
    }
}
