package com.prirovex.milyoncu.view.customviews

/** The look of an answer button; GONE_ISNOT_EXIST marks a button the question has no answer for. */
enum class AnswerState {
    SIMPLE,
    SELECTED,
    WRONG,
    CORRECT,
    CORRECT_WITH_ANIMATION,
    DISABLED,
    INVISIBLE,
    GONE_ISNOT_EXIST
}
