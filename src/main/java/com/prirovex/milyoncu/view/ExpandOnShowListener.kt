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
        // A new callback is added on every show of the dialog.
        behavior.addBottomSheetCallback(SheetStateCallback(behavior))
    }
}
