package app.extensions

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space (GONE). */
fun View.hide() {
    visibility = View.GONE
}

/** Hides the view but keeps its space (INVISIBLE). */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.makeGone() = hide()

fun View.hideView() = hide()

fun View.showView() = show()

/** Hides the view (GONE) when [hidden] is true, otherwise shows it. */
fun View.showOrHide(hidden: Boolean) = if (hidden) hide() else show()

/**
 * A drawable or colour resource as a drawable, styled by [theme] when one is given. A missing
 * resource throws Resources.NotFoundException.
 */
fun Resources.getDrawableCompat(id: Int, theme: Resources.Theme?): Drawable = getDrawable(id, theme)

fun getDrawable(res: Resources, id: Int, theme: Resources.Theme?): Drawable =
    res.getDrawableCompat(id, theme)

/**
 * Tints the drawable with the colour resource [colorId]. The drawable is mutated first, so other
 * drawables loaded from the same resource keep their colour.
 */
fun Drawable.tint(res: Resources, colorId: Int) {
    mutate().setTint(ResourcesCompat.getColor(res, colorId, null))
}

fun Drawable.tintDrawable(res: Resources, colorId: Int) = tint(res, colorId)

/** Applies the text appearance style [styleId] (text size, colour, font) to the text view. */
fun TextView.applyStyle(styleId: Int) {
    TextViewCompat.setTextAppearance(this, styleId)
}
