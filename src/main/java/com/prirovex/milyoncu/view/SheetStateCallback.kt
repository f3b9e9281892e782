package com.prirovex.milyoncu.view

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Keeps a bottom sheet either fully expanded or gone: when it settles collapsed or half
 * expanded, it is expanded again. Dragged down to hidden, the BottomSheetDialog dismisses itself.
 * Callbacks of one behavior are equal, so a sheet shown again keeps a single one.
 */
data class SheetStateCallback(private val behavior: BottomSheetBehavior<*>) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
