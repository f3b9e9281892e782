/*
 * Gathers the generated R.id values for the views that custom views and dialogs find by id, with
 * one read-only property per id, each holding the same int as the R.id field of the same name.
 */
package app.quiz.core

import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/** The view ids that custom views and dialogs look up through this object. */
object ViewIds {
    val btn1 = R.id.btn1
    val btn2 = R.id.btn2
    val btnClose = R.id.btnClose
    val btnSubmit = R.id.btnSubmit
    /**
     * A lookup with any of these ids, such as findViewById, returns null in a layout that has no
     * view with that id.
     */
    val btn_ans_tvAnswer = R.id.btn_ans_tvAnswer
    val btn_ans_tvAnswerLetter = R.id.btn_ans_tvAnswerLetter
    val cbDontShow = R.id.cbDontShow
    val etYourMessage = R.id.etYourMessage
    val gameInfoCase1 = R.id.gameInfoCase1
    val gameInfoCase2 = R.id.gameInfoCase2
    val itemMusic = R.id.itemMusic
    val itemSound = R.id.itemSound
    val ivBtnAD = R.id.ivBtnAD
    val ivBtnImage = R.id.ivBtnImage
    val ivCoin = R.id.ivCoin
    val ivDash_level_item = R.id.ivDash_level_item
    val ivHelpImage = R.id.ivHelpImage
    val ivHelpVideoAd = R.id.ivHelpVideoAd
    val ivHelpX = R.id.ivHelpX
    val ivImage = R.id.ivImage
    val ivImageMask = R.id.ivImageMask
    val ivItemIcon = R.id.ivItemIcon
    val ivMail = R.id.ivMail
    val spinnerAnswers = R.id.spinnerAnswers
    val switchComponent = R.id.switchComponent
    val tvBtnName = R.id.tvBtnName
    val tvContent = R.id.tvContent
    val tvHelpCount = R.id.tvHelpCount
    val tvItemText = R.id.tvItemText
    val tvLevelText_level_item = R.id.tvLevelText_level_item
    val tvMail = R.id.tvMail
    val tvName = R.id.tvName
    val tvPoints = R.id.tvPoints
    val tvPointsCase2 = R.id.tvPointsCase2
    val tvSelectNotif = R.id.tvSelectNotif
    val tvVersion = R.id.tvVersion
    val vBtnBackground = R.id.vBtnBackground
    val vDash = R.id.vDash
    val vMaskContainer = R.id.vMaskContainer
    val vStroke = R.id.vStroke
}
