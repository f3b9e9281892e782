/*
 * Re-exports the generated R.styleable attribute arrays of the nine custom views under one object
 * in app.quiz.core.
 */
package app.quiz.core

import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/** The custom views' attribute arrays (see res/values/attrs.xml). */
object Styleables {
    @JvmField val BDrawerItemView: IntArray = R.styleable.BDrawerItemView
    @JvmField val BtnAnswerView: IntArray = R.styleable.BtnAnswerView
    @JvmField val CircularProgressBar: IntArray = R.styleable.CircularProgressBar
    @JvmField val GameDlgBtnView: IntArray = R.styleable.GameDlgBtnView
    @JvmField val GameInfoView: IntArray = R.styleable.GameInfoView
    @JvmField val HelpBtnView: IntArray = R.styleable.HelpBtnView
    @JvmField val LevelItemView: IntArray = R.styleable.LevelItemView
    @JvmField val LevelPanelView: IntArray = R.styleable.LevelPanelView
    @JvmField val PerInfoView: IntArray = R.styleable.PerInfoView
}
