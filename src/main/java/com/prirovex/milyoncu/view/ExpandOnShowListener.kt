package com.prirovex.milyoncu.view

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

// Opens the bottom sheet fully expanded as soon as the dialog is shown
internal object ExpandOnShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The cast assumes this listener is attached only to a BottomSheetDialog.
        val layout : FrameLayout? = (di as BottomSheetDialog).findViewById(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(layout!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Shown again, the sheet keeps one callback: those of one behavior are equal.
        behavior.addBottomSheetCallback(SheetStateCallback(behavior))
    }
}
