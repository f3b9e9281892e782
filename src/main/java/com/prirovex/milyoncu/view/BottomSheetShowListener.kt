package com.prirovex.milyoncu.view

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/**
 * Stateless shared listener. On each show it expands the sheet and attaches a state callback.
 */
internal object BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        val d = di as BottomSheetDialog
        val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Throws if the dialog layout has no design_bottom_sheet view.
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Adds a new callback every time the dialog is shown.
        behavior.addBottomSheetCallback(SheetStateCallback(behavior))
    }
}
