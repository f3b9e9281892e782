// Stand-in for the MaskableFrameLayout library view (not the real library): children drawn through a mask drawable.
package com.christophesmet.android.views.maskableframelayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

/** The children are drawn into a layer, and only where the mask is opaque do they show. */
class MaskableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mask: Drawable? = null
    private val maskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val mask = mask ?: return super.dispatchDraw(canvas)
        val w = width.toFloat()
        val h = height.toFloat()
        val layer = canvas.saveLayer(0f, 0f, w, h, null)
        super.dispatchDraw(canvas)
        // The mask's own layer is merged into the children's with DST_IN.
        canvas.saveLayer(0f, 0f, w, h, maskPaint)
        mask.setBounds(0, 0, width, height)
        mask.draw(canvas)
        canvas.restoreToCount(layer)
    }
}
