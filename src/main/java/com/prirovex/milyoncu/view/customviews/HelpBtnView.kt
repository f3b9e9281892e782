/*
 * Shows a help button whose main image and one of three indicators follow a remaining-use count
 * and a selected flag, and that can spin before running a caller's action. The count and selected
 * setters both reach updateHelpIcons through post, so the child views are updated after the
 * current UI work. The image setter writes its child view directly. Construction inflates the
 * layout first, then applies any XML attributes through these same setters.
 */
package com.prirovex.milyoncu.view.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.prirovex.milyoncu.view.MainActivity
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import app.extensions.ViewUtils
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class HelpBtnView : FrameLayout {

    constructor(context: Context): super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    /**
     * Writes straight to the image view without post, so the layout must already be inflated;
     * updateHelpIcons shows this image again whenever the button is not selected.
     */
    var helpImage: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(ViewIds.ivHelpImage).setImageDrawable(helpImage)
        }

    /**
     * Shown in place of helpImage only while selectedL is true; it has no setter, so a change
     * appears only at the next count or selection update.
     */
    var helpImageSelected: Drawable? = null
    var helpName: String? = null
    /**
     * Picks the visible indicator: 0 shows the X mark, 1 the video-ad mark and 2 the number. The
     * text is written for every value, but any other count leaves indicator visibility unchanged.
     */
    var helpCount: Int = 0
        set(value) {
            field = value
            // Deferred with post, so the lookup and update run later from the view's message queue
            // rather than inside the setter.
            post {
                findViewById<TextView>(ViewIds.tvHelpCount).apply {
                    text = helpCount.toString()
                    updateHelpIcons(value)
                }
            }
        }

    /**
     * While true, the button is disabled, all indicators are hidden and helpImageSelected is
     * shown; setting it to false re-enables the button and redraws it for the current count.
     */
    var selectedL: Boolean = false
        set(value) {
            field = value
            post {
                isEnabled = !value
                updateHelpIcons(helpCount)
            }
        }

    /**
     * Spins the button before doAfter only when uses remain; a count of zero or less runs the
     * action at once. Example: helpCount 2 gives a 600 ms spin, then doAfter.
     */
    fun runAfterHelp(doAfter: () -> Unit) {
        if (helpCount > 0)
            animateRotation(doAfter)
        else
            doAfter()
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Inflates before reading attributes because every property setter looks up child views by
        // id.
        LayoutInflater.from(context).inflate(R.layout.new_cv_help_btn_view, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, Styleables.HelpBtnView, defStyle, 0)
        if (typedArray.hasValue(R.styleable.HelpBtnView_helpImage)) helpImage = typedArray.getDrawable(R.styleable.HelpBtnView_helpImage)
        if (typedArray.hasValue(R.styleable.HelpBtnView_helpImageSelected)) helpImageSelected = typedArray.getDrawable(R.styleable.HelpBtnView_helpImageSelected)
        if (typedArray.hasValue(R.styleable.HelpBtnView_helpName)) helpName = typedArray.getString(R.styleable.HelpBtnView_helpName)
        // Goes through the helpCount setter, so the first indicator update is posted rather than
        // applied during construction.
        if (typedArray.hasValue(R.styleable.HelpBtnView_helpCount)) helpCount = typedArray.getInt(R.styleable.HelpBtnView_helpCount, 0)
        typedArray.recycle()
    }

    private fun updateHelpIcons(hCount: Int) {

        // Clears the X mark, the video-ad mark and the count text together for the selected state.
        fun hideAllSelected() {
            ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpX))
            ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpVideoAd))
            ViewUtils.hide(findViewById<TextView>(ViewIds.tvHelpCount))
        }

        if (selectedL) {
            hideAllSelected()
            findViewById<ImageView>(ViewIds.ivHelpImage).setImageDrawable(helpImageSelected)
        } else {
            when (hCount) {
                0 -> {
                    ViewUtils.show(findViewById<ImageView>(ViewIds.ivHelpX))
                    ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpVideoAd))
                    ViewUtils.hide(findViewById<TextView>(ViewIds.tvHelpCount))
                }
                1 -> {
                    ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpX))
                    ViewUtils.show(findViewById<ImageView>(ViewIds.ivHelpVideoAd))
                    ViewUtils.hide(findViewById<TextView>(ViewIds.tvHelpCount))
                }
                2 -> {
                    ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpX))
                    ViewUtils.hide(findViewById<ImageView>(ViewIds.ivHelpVideoAd))
                    ViewUtils.show(findViewById<TextView>(ViewIds.tvHelpCount))
                }
            }
            findViewById<ImageView>(ViewIds.ivHelpImage).setImageDrawable(helpImage)
        }
    }

    private fun animateRotation(doAfter: () -> Unit) {
        // Centres the pivot so the Y-axis turn spins the button in place; width and height are
        // read at call time, so they are zero if called before layout.
        pivotX = width / 2f
        pivotY = height / 2f

        val rotationAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f).apply {
                duration = 600
                interpolator = LinearInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        (context as? MainActivity)?.countingIdlingResource?.decrement()
                        doAfter()
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        (context as? MainActivity)?.countingIdlingResource?.increment()
                    }
                })
            }
        rotationAnimator.start()

    }
}
