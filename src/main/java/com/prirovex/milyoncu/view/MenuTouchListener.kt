package com.prirovex.milyoncu.view

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.quiz.viewmodel.GameViewModel

/**
 * Touch listener of the game screen. A tap (a touch that moves less than the touch slop) closes
 * the level panel when it is open; otherwise it calls [onClick], which does nothing here.
 * Subclasses override [onClick] to act on a tap while the panel is closed.
 */
open class MenuTouchListener(
    private val fragment: GameFragment,
    private val gameViewModel: GameViewModel
) : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                if (Math.abs(event.x - downX) < slop && Math.abs(event.y - downY) < slop) {
                    if (gameViewModel.showLevelPanel) fragment.animateMenu(false) else onClick()
                }
            }
        }
        return true
    }

    open fun onClick() {
    }
}
