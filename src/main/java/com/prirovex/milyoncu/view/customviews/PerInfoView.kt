/*
 * Shows an image with its mask view, a name, and an optional point total beside a coin icon. Each
 * property setter writes straight to its child view, so the layout is inflated before XML
 * attributes are applied through those same setters. hideImage and showImage toggle the image and
 * mask as a pair.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import app.extensions.ViewUtils
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class PerInfoView: FrameLayout {

    constructor(context: Context): super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    var image: Drawable? = null
        set(value) {
            field = value
            findViewById<BackfillerImageView>(ViewIds.ivImage).setImageDrawable(value)
        }

    var name: String? = null
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.tvName).text = value
        }

    var points: String? = null
        set(value) {
            field = value
            // A null or empty string hides both the coin and the value, so no coin appears without
            // a number; any other text shows both. Example: "120" shows the coin and 120, while ""
            // hides both.
            if (value.isNullOrEmpty()) {
                ViewUtils.hide(findViewById<ImageView>(ViewIds.ivCoin))
                ViewUtils.hide(findViewById<TextView>(ViewIds.tvPoints))
            } else {
                ViewUtils.show(findViewById<ImageView>(ViewIds.ivCoin))
                ViewUtils.show(findViewById<TextView>(ViewIds.tvPoints))
            }
            // Written in both cases, so an empty value also clears the previous text.
            findViewById<TextView>(ViewIds.tvPoints).text = value
        }

    fun hideImage() {
        // The mask is hidden here and shown in showImage together with the image, so these calls
        // keep the two in the same state.
        ViewUtils.hide(findViewById<BackfillerImageView>(ViewIds.ivImage))
        ViewUtils.hide(findViewById<ImageView>(ViewIds.ivImageMask))
    }

    fun showImage() {
        ViewUtils.show(findViewById<BackfillerImageView>(ViewIds.ivImage))
        ViewUtils.show(findViewById<ImageView>(ViewIds.ivImageMask))
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Inflation comes first because the image, name and points setters look up child views by
        // id.
        LayoutInflater.from(context).inflate(R.layout.new_cv_per_info_view, this@PerInfoView, true)
        context.obtainStyledAttributes(attrs, Styleables.PerInfoView, defStyle, 0).apply {
            if(hasValue(R.styleable.PerInfoView_image)) image = getDrawable(R.styleable.PerInfoView_image)
            if(hasValue(R.styleable.PerInfoView_name)) name = getString(R.styleable.PerInfoView_name)
            // Goes through the points setter, so an empty string attribute hides the coin and the
            // value.
            if(hasValue(R.styleable.PerInfoView_points)) points = getString(R.styleable.PerInfoView_points)
        }.recycle()
    }
}
