/*
 * Shows a game's name, image and points in one of two alternate layouts chosen by mode. Setters
 * write straight into the inflated children, and points goes to a text view in each layout, so
 * switching mode never shows an old value. Unlike the other attributes, mode is applied during
 * every construction, defaulting to 0, so the second layout shows when the XML sets nothing.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import app.extensions.makeGone
import app.extensions.show
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class GameInfoView : FrameLayout {

    var name: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.tvName)
            view.text = field
        }

    var image: Drawable? = null
        set(value) {
            field = value
            // The image child is looked up as BackfillerImageView, so the layout must declare that
            // type under this id.
            val view = findViewById<BackfillerImageView>(ViewIds.ivImage)
            view.setImageDrawable(image)
        }

    var points: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.tvPoints)
            view.text = field
            findViewById<TextView>(ViewIds.tvPointsCase2).text = field
        }

    // 1 shows the first info layout; 0 and 2 show the second one
    var mode: Int = 0
        set(value) {
            field = value
            // Values other than 0, 1 and 2 are stored but leave both layouts as they were.
            when (field) {
                1 -> {
                    // Each branch pairs show() with makeGone(), so after a valid mode exactly one
                    // layout is displayed and the other takes no space.
                    findViewById<View>(ViewIds.gameInfoCase1).show()
                    findViewById<View>(ViewIds.gameInfoCase2).makeGone()
                }
                0, 2 -> {
                    findViewById<View>(ViewIds.gameInfoCase1).makeGone()
                    findViewById<View>(ViewIds.gameInfoCase2).show()
                }
            }
        }

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs, defStyleAttr)
    }

    /**
     * Inflation comes before reading attributes because every setter used below looks up children
     * of this layout.
     */
    private fun initAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.new_cv_game_info_view, this, true)

        val a = context.obtainStyledAttributes(
            attrs,
            Styleables.GameInfoView, defStyleAttr, 0
        )

        if (a.hasValue(R.styleable.GameInfoView_image)) {
            image = a.getDrawable(R.styleable.GameInfoView_image)
        }

        if (a.hasValue(R.styleable.GameInfoView_name)) {
            name = a.getString(R.styleable.GameInfoView_name)
        }

        if (a.hasValue(R.styleable.GameInfoView_points)) {
            points = a.getString(R.styleable.GameInfoView_points)
        }

        if (a.hasValue(R.styleable.GameInfoView_mode)) {
            mode = a.getInt(R.styleable.GameInfoView_mode, 0)
        } else {
            mode = 0
        }

        a.recycle()
    }
}
