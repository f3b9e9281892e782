/*
 * Inflates a drawer row with an icon, a text label and a switch, then fills them from XML
 * attributes through property setters that write each value straight into the matching child view.
 * Every setter finds its child with findViewById, so the layout must be inflated before any
 * property is assigned. initAttributes does that first in all three constructors. When the
 * switch-state attribute is present, a click on the whole row is passed on to the switch.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class BDrawerItemView : FrameLayout {

    /**
     * Property initializers set the backing field without calling the setter, so the child views
     * keep their layout defaults until initAttributes or a caller assigns a value.
     */
    var itemIcon: Drawable? = null
        set(value) {
            field = value
            val imageView = findViewById<ImageView>(ViewIds.ivItemIcon)
            imageView.setImageDrawable(field)
        }

    var itemText: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.tvItemText)
            view.text = field
        }

    // 0: switch hidden, 1: switch shown and checked, 2: switch shown and unchecked
    var switchState: Int = 0
        set(value) {
            field = value
            // Values other than 0, 1 and 2 are stored in the field but leave the switch as it was.
            when (field) {
                0 -> {
                    val compat = findViewById<SwitchCompat>(ViewIds.switchComponent)
                    // INVISIBLE, unlike GONE, still keeps the switch's space in the layout.
                    compat.visibility = View.INVISIBLE
                }
                1 -> {
                    val compat = findViewById<SwitchCompat>(ViewIds.switchComponent)
                    compat.visibility = View.VISIBLE
                    compat.isChecked = true
                }
                2 -> {
                    val compat = findViewById<SwitchCompat>(ViewIds.switchComponent)
                    compat.visibility = View.VISIBLE
                    compat.isChecked = false
                }
            }
        }

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.new_cv_bdrawer_item_view, this, true)

        val a = context.obtainStyledAttributes(
            attrs,
            Styleables.BDrawerItemView, defStyleAttr, 0
        )

        if (a.hasValue(R.styleable.BDrawerItemView_itemIcon)) {
            itemIcon = a.getDrawable(R.styleable.BDrawerItemView_itemIcon)
        }

        if (a.hasValue(R.styleable.BDrawerItemView_itemText)) {
            itemText = a.getString(R.styleable.BDrawerItemView_itemText)
        }

        if (a.hasValue(R.styleable.BDrawerItemView_switchState)) {
            switchState = a.getInt(R.styleable.BDrawerItemView_switchState, 0)
            // Only rows declared with a switch state get this listener. performClick on the
            // SwitchCompat toggles its checked state and runs its listeners, so tapping anywhere
            // on the row acts like tapping the switch.
            setOnClickListener {
                val compat = findViewById<SwitchCompat>(ViewIds.switchComponent)
                compat.performClick()
            }
        } else {
            // Without the attribute the setter still runs, so a row declared without one starts
            // with its switch hidden.
            switchState = 0
        }

        a.recycle()
    }
}
