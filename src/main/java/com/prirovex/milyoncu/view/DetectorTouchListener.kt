package com.prirovex.milyoncu.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Hands every touch of the view to [detector]. */
class DetectorTouchListener(private val detector: GestureDetector) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
