/*
 * Builds a dialog button from an image, a name label and an ad marker, with a switch between
 * normal and disabled text color. Each property setter writes to its child at once, so the layout
 * is inflated before the XML attributes are read. Attributes missing from the XML leave the
 * inflated defaults in place. Click listeners are attached to both the button and its label.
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
import androidx.core.content.ContextCompat
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class GameDlgBtnView : FrameLayout {

    var name: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.tvBtnName)
            view.text = field
        }

    var image: Drawable? = null
        set(value) {
            field = value
            val view = findViewById<ImageView>(ViewIds.ivBtnImage)
            view.setImageDrawable(image)
        }

    var hasAd: Boolean = false
        set(value) {
            field = value
            val view = findViewById<ImageView>(ViewIds.ivBtnAD)
            // INVISIBLE, unlike GONE, keeps the ad marker's space reserved whether or not it
            // shows.
            view.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    /**
     * Changes only the label's color. It does not change isEnabled, so the button still takes
     * clicks when this is false.
     */
    var enabledTextColor = true
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.tvBtnName)
            view.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (enabledTextColor) R.color.colors_on_surface_high_emphasis else R.color.colors_on_surface_disabled
                )
            )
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
        LayoutInflater.from(context).inflate(R.layout.new_cv_game_dlg_btn_view, this, true)

        val a = context.obtainStyledAttributes(
            attrs,
            Styleables.GameDlgBtnView, defStyleAttr, 0
        )

        if (a.hasValue(R.styleable.GameDlgBtnView_image)) {
            image = a.getDrawable(R.styleable.GameDlgBtnView_image)
        }

        if (a.hasValue(R.styleable.GameDlgBtnView_name)) {
            name = a.getString(R.styleable.GameDlgBtnView_name)
        }

        if (a.hasValue(R.styleable.GameDlgBtnView_hasAd)) {
            hasAd = a.getBoolean(R.styleable.GameDlgBtnView_hasAd, false)
        }

        if (a.hasValue(R.styleable.GameDlgBtnView_enabledTextColor)) {
            enabledTextColor = a.getBoolean(R.styleable.GameDlgBtnView_enabledTextColor, true)
        }

        a.recycle()
    }

    /**
     * Setting a listener on a TextView also makes it clickable, so the label would otherwise take
     * taps for itself. Giving it the same listener makes a tap on the text run the same handler.
     * Passing null clears both listeners.
     */
    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        super.setOnClickListener(onClickListener)
        val textView = findViewById<TextView>(ViewIds.tvBtnName)
        textView.setOnClickListener(onClickListener)
    }
}
