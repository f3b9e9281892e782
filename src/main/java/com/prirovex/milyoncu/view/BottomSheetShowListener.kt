/*
 * Expands a bottom sheet dialog fully each time it is shown and registers a state callback on its
 * behavior. Being a singleton object, it keeps no state for any one dialog.
 */
package com.prirovex.milyoncu.view

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

internal object BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // The cast works only on a BottomSheetDialog, and the !! throws if the Material sheet
        // container is absent.
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Shown again, the sheet keeps one callback: those of one behavior are equal.
        behavior.addBottomSheetCallback(SheetStateCallback(behavior))
    }
}
