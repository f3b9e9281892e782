/*
 * Displays one row of the level ladder: a text label and a dash marker whose visibility follows
 * earnedLevel. It is built only in code with null attrs, so no XML values reach it and the dash
 * starts hidden.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class LevelItemView(context: Context): FrameLayout(context) {

    init {
        initAttributes(null, 0)
    }

    var levelText: String? = null
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.tvLevelText_level_item).text = levelText
        }

    var earnedLevel: Boolean = false
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the dash's space, so the row's layout is the same
            // whether or not the level is earned.
            findViewById<View>(ViewIds.ivDash_level_item).visibility = if(earnedLevel) View.VISIBLE else View.INVISIBLE
        }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.new_cv_level_item_view, this@LevelItemView, true)
        context.obtainStyledAttributes(attrs, Styleables.LevelItemView, defStyle, 0).apply {
            // Without the attribute the dash is hidden explicitly, which also runs the setter
            // against the freshly inflated layout.
            if (hasValue(R.styleable.LevelItemView_earnedLevel)) earnedLevel = getBoolean(R.styleable.LevelItemView_earnedLevel, false) else earnedLevel =
                false
            if(hasValue(R.styleable.LevelItemView_levelText)) levelText = getString(R.styleable.LevelItemView_levelText)
        }.recycle()
    }
}
