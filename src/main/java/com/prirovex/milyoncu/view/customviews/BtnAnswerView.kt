/*
 * Draws one quiz answer button: a letter and an answer text over a background clipped by a mask
 * shape, with a stroke and a dash view. The state property is the main entry point. Each
 * AnswerState sets the background, the text and dash colors, the enabled flag and the visibility
 * in one step, while the other properties set single children. XML attributes are applied once
 * after inflation. The inherited setBackground does nothing, so only backgroundUnderMask and
 * animateCorrect paint the button.
 */
package com.prirovex.milyoncu.view.customviews

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout
import app.quiz.core.Styleables
import app.quiz.core.ViewIds
import app.extensions.getDrawableCompat
import app.extensions.makeGone
import app.extensions.makeInvisible
import app.extensions.show
import app.extensions.tintDrawable
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class BtnAnswerView : FrameLayout {

    var answerLetter: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.btn_ans_tvAnswerLetter)
            view.text = field
        }

    var answerText: String? = null
        set(value) {
            field = value
            val view = findViewById<TextView>(ViewIds.btn_ans_tvAnswer)
            view.text = field
        }

    /**
     * Put on the inner vBtnBackground layout rather than on this view.
     */
    var backgroundUnderMask: Drawable? = null
        set(value) {
            field = value
            val group = findViewById<ConstraintLayout>(ViewIds.vBtnBackground)
            group.background = backgroundUnderMask
        }

    /**
     * Handed to the MaskableFrameLayout, which uses it as its mask.
     */
    var maskShape: Drawable? = null
        set(value) {
            field = value
            val layout = findViewById<MaskableFrameLayout>(ViewIds.vMaskContainer)
            layout.setMask(maskShape)
        }

    var index = -1

    var strokeIsVisible = true
        set(value) {
            field = value
            val view = findViewById<View>(ViewIds.vStroke)
            if (value) view.show() else view.makeInvisible()
        }

    /**
     * Kept apart from state so animateCorrect can record CORRECT without running the state setter
     * and its static background again.
     */
    private var stateField = AnswerState.SIMPLE

    /**
     * Reading state returns the stored value. The visuals change only when it is assigned, so a
     * newly built button shows its layout defaults while state already reports SIMPLE.
     */
    var state: AnswerState
        get() = stateField
        set(value) {
            stateField = value
            when (value) {
                AnswerState.SIMPLE -> {
                    // SIMPLE is the only state that leaves the button enabled; every other branch,
                    // animateCorrect included, sets isEnabled to false.
                    isEnabled = true
                    backgroundUnderMask = resources.getDrawableCompat(R.drawable.new_btn_answer_background_with_effect, null)
                    applyActiveColors()
                    show()
                }
                AnswerState.SELECTED -> {
                    isEnabled = false
                    backgroundUnderMask = resources.getDrawableCompat(R.color.colors_custom_answer_backgrounds_selected, null)
                    applyActiveColors()
                    show()
                }
                AnswerState.WRONG -> {
                    isEnabled = false
                    backgroundUnderMask = resources.getDrawableCompat(R.color.colors_custom_answer_backgrounds_wrong, null)
                    applyActiveColors()
                    show()
                }
                AnswerState.CORRECT -> {
                    isEnabled = false
                    backgroundUnderMask = resources.getDrawableCompat(R.color.colors_custom_answer_backgrounds_correct, null)
                    applyActiveColors()
                    show()
                }
                // Handled entirely by animateCorrect, which does not call show(), so a button that
                // was INVISIBLE or GONE stays hidden.
                AnswerState.CORRECT_WITH_ANIMATION -> animateCorrect()
                AnswerState.DISABLED -> {
                    isEnabled = false
                    backgroundUnderMask = resources.getDrawableCompat(R.color.colors_custom_answer_backgrounds_disabled, null)
                    applyDisabledColors()
                    show()
                }
                // INVISIBLE keeps the button's space in its parent, while GONE_ISNOT_EXIST removes
                // it from layout. Neither branch touches colors or background.
                AnswerState.INVISIBLE -> {
                    isEnabled = false
                    makeInvisible()
                }
                AnswerState.GONE_ISNOT_EXIST -> {
                    isEnabled = false
                    makeGone()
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
        LayoutInflater.from(context).inflate(R.layout.new_cv_btn_answer_view, this, true)

        val a =
            context.obtainStyledAttributes(attrs, Styleables.BtnAnswerView, defStyleAttr, 0)

        // Each attribute sets a different child, so the read order does not change the result.
        if (a.hasValue(R.styleable.BtnAnswerView_answerLetter)) {
            answerLetter = a.getString(R.styleable.BtnAnswerView_answerLetter)
        }

        if (a.hasValue(R.styleable.BtnAnswerView_answerText)) {
            answerText = a.getString(R.styleable.BtnAnswerView_answerText)
        }

        if (a.hasValue(R.styleable.BtnAnswerView_strokeIsVisible)) {
            strokeIsVisible = a.getBoolean(R.styleable.BtnAnswerView_strokeIsVisible, true)
        }

        if (a.hasValue(R.styleable.BtnAnswerView_backgroundUnderMask)) {
            backgroundUnderMask = a.getDrawable(R.styleable.BtnAnswerView_backgroundUnderMask)
        }

        if (a.hasValue(R.styleable.BtnAnswerView_maskShape)) {
            maskShape = a.getDrawable(R.styleable.BtnAnswerView_maskShape)
        }

        a.recycle()
    }

    /**
     * Shared by SIMPLE, SELECTED, WRONG, CORRECT and the animated correct state: both texts get
     * the high-emphasis color and the dash is tinted with the active stroke color.
     */
    private fun applyActiveColors() {
        findViewById<TextView>(ViewIds.btn_ans_tvAnswerLetter).setTextColor(ContextCompat.getColor(context, R.color.colors_on_surface_high_emphasis))
        findViewById<TextView>(ViewIds.btn_ans_tvAnswer).setTextColor(ContextCompat.getColor(context, R.color.colors_on_surface_high_emphasis))
        // Tints vDash's current background drawable rather than replacing it.
        findViewById<View>(ViewIds.vDash).background.tintDrawable(
            resources,
            R.color.colors_custom_answer_btn_strokes_active
        )
    }

    /**
     * Used only by DISABLED: both texts and the dash all take the disabled stroke color.
     */
    private fun applyDisabledColors() {
        findViewById<TextView>(ViewIds.btn_ans_tvAnswerLetter).setTextColor(ContextCompat.getColor(context, R.color.colors_custom_answer_btn_strokes_disabled))
        findViewById<TextView>(ViewIds.btn_ans_tvAnswer).setTextColor(ContextCompat.getColor(context, R.color.colors_custom_answer_btn_strokes_disabled))
        findViewById<View>(ViewIds.vDash).background.tintDrawable(
            resources,
            R.color.colors_custom_answer_btn_strokes_disabled
        )
    }

    // Ignored: the visible background is set on the inner layout through backgroundUnderMask
    override fun setBackground(drawable: Drawable?) {
    }

    /**
     * Sets the animated background directly on the inner layout, so backgroundUnderMask keeps its
     * earlier drawable. Afterwards state reports CORRECT, and assigning CORRECT_WITH_ANIMATION
     * again loads a new drawable and plays it again.
     */
    private fun animateCorrect() {
        isEnabled = false
        stateField = AnswerState.CORRECT
        applyActiveColors()
        // The resource must inflate to a drawable that implements Animatable, such as an animation
        // list, or the cast on the next line throws ClassCastException.
        findViewById<ConstraintLayout>(ViewIds.vBtnBackground).setBackgroundResource(R.drawable.new_btn_answer_correct_animation)
        (findViewById<ConstraintLayout>(ViewIds.vBtnBackground).background as Animatable).start()
    }

}
