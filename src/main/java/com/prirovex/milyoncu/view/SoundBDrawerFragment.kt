/*
 * Shows sound and music switches in a bottom sheet that opens fully expanded, and reads and writes
 * both settings through the activity-scoped MainViewModel. onCreate sets the theme, and
 * onCreateDialog attaches a shared show listener. onViewCreated then sets each switch from the
 * view model and wires it to toggle that setting. After each tap the switch is reset to the value
 * the view model reports, so the view follows the stored setting rather than its own toggled
 * state.
 */
package com.prirovex.milyoncu.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import app.quiz.core.ViewIds
import app.support.AppConstants
import app.quiz.viewmodel.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirovex.milyoncu.view.customviews.BDrawerItemView
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class SoundBDrawerFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = SoundBDrawerFragment()
    }

    private val viewModel by activityViewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onCreateDialog builds the dialog, or the custom bottom sheet theme
        // would not reach it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on BottomSheetDialogFragment returning a BottomSheetDialog; the listener
        // is a stateless singleton, so every instance of this fragment shares it.
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
             setOnShowListener(ExpandOnShowListener)
        }
    }

    // Opens the bottom sheet fully expanded as soon as the dialog is shown
    object ExpandOnShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            // design_bottom_sheet is the Material frame that holds the sheet content; the !!
            // throws if the dialog has no such view.
            with(BottomSheetBehavior.from((dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!)) {
                state = BottomSheetBehavior.STATE_EXPANDED
                // Shown again, the sheet keeps one callback: those of one behavior are equal.
                addBottomSheetCallback(SheetStateCallback(this))
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_sound_bdrawer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(AppConstants.tag(), "FragSoundBDrawer 1,  soundOn ${viewModel.isSoundEnabled}, musicOn = ${viewModel.isMusicEnabled}")

        // Each switch starts from the view model's current value for its setting.
        view.findViewById<BDrawerItemView>(ViewIds.itemSound).findViewById<SwitchCompat>(ViewIds.switchComponent).isChecked = viewModel.isSoundEnabled
        // Here the lambda's view is the clicked switch, so findViewById returns that switch
        // itself. The setting is flipped from the view model's value, not from the switch, and the
        // switch is then set to match the result.
        view.findViewById<BDrawerItemView>(ViewIds.itemSound).findViewById<SwitchCompat>(ViewIds.switchComponent).setOnClickListener { view: View ->
            viewModel.updateSoundEnabled(viewModel.isSoundEnabled.not())
            val switchComponent = view.findViewById<SwitchCompat>(ViewIds.switchComponent)
            switchComponent.isChecked = viewModel.isSoundEnabled
        }

        view.findViewById<BDrawerItemView>(ViewIds.itemMusic).findViewById<SwitchCompat>(ViewIds.switchComponent).isChecked = viewModel.isMusicEnabled
        // Same pattern as the sound switch, applied to the music setting.
        view.findViewById<BDrawerItemView>(ViewIds.itemMusic).findViewById<SwitchCompat>(ViewIds.switchComponent).setOnClickListener { view: View ->
            viewModel.updateMusicEnabled(viewModel.isMusicEnabled.not())
            val switchComponent = view.findViewById<SwitchCompat>(ViewIds.switchComponent)
            switchComponent.isChecked = viewModel.isMusicEnabled
        }
        Log.d(AppConstants.tag(), "FragSoundBDrawer 2,  soundOn ${viewModel.isSoundEnabled}, musicOn = ${viewModel.isMusicEnabled}")
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
