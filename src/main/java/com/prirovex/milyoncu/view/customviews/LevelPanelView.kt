/*
 * Builds a vertical ladder of seventeen LevelItemView rows, from level 16 at the top down to a
 * hidden level-0 row. bindLevelItems fills labels and turning-point markers from a LevelPrize
 * list. highlightLevels recolours the levels reached so far. Both rely on the child order set by
 * initPanel and on a list indexed by level.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import app.quiz.core.Styleables
import app.extensions.ViewUtils
import app.quiz.game.model.LevelPrize
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class LevelPanelView : LinearLayout {

    constructor(context: Context): super(context) {
        initPanel(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initPanel(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        initPanel(attrs, defStyle)
    }

    private fun initPanel(attrs: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val res = resources
        background = ViewUtils.getDrawable(res, R.color.transparent, null)

        // Converted from dp by screen density; with 0 dp every row gets zero bottom margin.
        val rowGap = (0 * res.displayMetrics.density).toInt()
        // Rows are added from level 16 downward, so child 0 is level 16 and child 16 is the hidden
        // level-0 row.
        for (i in 16 downTo 0) {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                // Every row gets weight 1, so the rows share the panel's height.
                weight = 1.0f
                bottomMargin = rowGap
            }.let { lp ->
                val levelItem = LevelItemView(context)
                levelItem.layoutParams = lp
                levelItem.background = getLevelBackground(i)
                if (i == 0) ViewUtils.hide(levelItem)
                addView(levelItem)
            }
        }

        context.obtainStyledAttributes(attrs, Styleables.LevelPanelView, defStyle, 0).apply {
            recycle()
        }
    }

    fun highlightLevels(itemsLevel: List<LevelPrize>, correctLevel: Int) {
        // Starts at 1 to skip level 0. Levels up to correctLevel get the correct colour and the
        // rest are reset, so a lower correctLevel also clears earlier highlights. Example: with 17
        // entries and correctLevel 3, levels 1 to 3 are coloured and 4 to 16 are restored.
        for (i in 1 until itemsLevel.size) {
            if (i <= correctLevel) {
                ViewUtils.getChildAt_InRightOrder(this, i).setBackground(
                    when (i) {
                        1 -> ViewUtils.getDrawable(resources, R.drawable.new_shp_bg_level_item_correct_bottom, null)
                        16 -> ViewUtils.getDrawable(resources, R.drawable.new_shp_bg_level_item_correct_top, null)
                        else -> ViewUtils.getDrawable(resources, R.color.colors_custom_answer_backgrounds_correct, null)
                    }
                )
            } else {
                ViewUtils.getChildAt_InRightOrder(this, i).setBackground(getLevelBackground(i))
            }
        }
    }

    fun getLevelBackground(level: Int): Drawable {
        // Uses the same ends-versus-middle split as the highlight, in neutral colours; level 0
        // falls into the middle case.
        return when (level) {
            16 -> ViewUtils.getDrawable(resources, R.drawable.new_shp_bg_level_item_simple_top, null)
            1 -> ViewUtils.getDrawable(resources, R.drawable.new_shp_bg_level_item_simple_bottom, null)
            else -> ViewUtils.getDrawable(resources, R.color.colors_surface_game_main, null)
        }
    }

    fun bindLevelItems(itemsLevel: List<LevelPrize>) {
        // Level i maps to child 16 - i, matching the order initPanel added rows: level 1 is child
        // 15 and level 16 is child 0. The list must hold indices 1 to 16, and entry 0 is never
        // read.
        for (i in 1..16) {
            getChildAt(16 - i).also {
                (it as LevelItemView).apply {
                    levelText = itemsLevel[i].levelText
                    // Turning-point levels show the dash marker.
                    earnedLevel = itemsLevel[i].isTurningPoint
                }
            }
        }
    }
}
