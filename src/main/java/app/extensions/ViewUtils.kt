package app.extensions

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

/**
 * The view helpers for callers that pass the view as an argument; the one-line ones delegate to
 * the extension functions of ViewExtensions.kt.
 */
object ViewUtils {

    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    fun gone(view: View) = view.hide()

    fun getDrawable(res: Resources, id: Int, theme: Resources.Theme?) = res.getDrawableCompat(id, theme)

    fun getDrawableCompat(res: Resources, id: Int, theme: Resources.Theme?) = res.getDrawableCompat(id, theme)

    fun loadDrawable(res: Resources, id: Int, theme: Resources.Theme?) = res.getDrawableCompat(id, theme)

    fun tintBackground(background: Drawable, res: Resources, colorId: Int) = background.tint(res, colorId)

    /** Fades the view out, then hides it (GONE) and restores its alpha for the next show. */
    fun animateHide(view: View) {
        view.animate().alpha(0f).withEndAction {
            view.hide()
            view.alpha = 1f
        }
    }

    /**
     * LevelPanelView adds its rows from the top level down to level 0, so the row of level [i]
     * is counted from the end.
     */
    fun getChildAt_InRightOrder(group: ViewGroup, i: Int): View = group.getChildAt(group.childCount - 1 - i)
}
