package com.prirovex.milyoncu.view

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

// Opens the bottom sheet fully expanded as soon as the dialog is shown
internal object BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        val bottomSheetDialog = di as BottomSheetDialog
        // design_bottom_sheet is the Material container for the sheet content. The !! throws if
        // the dialog has no such view.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Without this, the sheet first shows at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(SheetStateCallback(behavior))
    }
}
