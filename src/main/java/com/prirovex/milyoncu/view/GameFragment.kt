/*
 * Runs one quiz game screen. It inflates one of two layouts and binds observers that copy
 * GameViewModel's LiveData (question, answer button states, help counts, timer, level) into the
 * views. It turns answer clicks, help buttons and timer events back into view-model calls. A game
 * begins in startGame, which builds a QuestionPaket on a background thread and calls showLevel(0);
 * showLevel posts points and the level position and calls loadLevel, which posts the question,
 * resets button states and starts or resumes the countdown. An answer click pauses the game,
 * reveals the result after one delay, and after a second delay either advances through showLevel
 * or shows a result dialog.
 */
package com.prirovex.milyoncu.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.quiz.core.ext.LocaleContextWrapper
import app.extensions.hideView
import app.extensions.showOrHide
import app.extensions.showView
import app.quiz.core.image.AssetImageProvider
import app.support.AdAction
import app.support.AdManager
import app.support.AppConstants
import app.support.AppConstants.AdPlacement
import app.support.AppConstants.HelpButtonKey
import app.support.AppConstants.SoundEffect
import app.support.GameScreenUiMode
import app.quiz.core.support.QuestionPaket
import app.support.UiHelper
import app.quiz.core.support.getGameScreenUiModeFromRemoteConfig
import app.quiz.viewmodel.GameViewModel
import app.quiz.viewmodel.MainViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.common.images.ImageManager
import com.prirovex.milyoncu.view.customviews.AnswerState
import com.prirovex.milyoncu.view.customviews.BackfillerImageView
import com.prirovex.milyoncu.view.customviews.BtnAnswerView
import com.prirovex.milyoncu.view.customviews.GameInfoView
import com.prirovex.milyoncu.view.customviews.HelpBtnView
import com.prirovex.milyoncu.view.customviews.LevelPanelView
import com.prirovex.milyoncu.view.customviews.progressbar.CircularProgressBar
import com.prirovex.milyoncu.view.customviews.progressbar.CountdownListener
import java.util.Calendar
import java.util.Random
import jp.wasabeef.blurry.Blurry
import kotlinx.coroutines.DisposableHandle
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/**
 * The game's progress, level position, button states and help counts live in the two
 * activity-scoped view models, not in this fragment. Only view references, the ad-session handle
 * and the view cache are kept here, so a recreated view picks up the running game from the view
 * models.
 */
class GameFragment : Fragment() {

    private lateinit var questionText: TextView
    private lateinit var questionPointsText: TextView
    private lateinit var questionImgLayout: ConstraintLayout
    private lateinit var helpInfoButton: ImageView
    private lateinit var answerButtonD: BtnAnswerView
    private lateinit var answerButtonC: BtnAnswerView
    private lateinit var answerButtonB: BtnAnswerView
    private lateinit var answerButtonA: BtnAnswerView
    private lateinit var levelPanelContainer: View
    private lateinit var levelPanelGuideline: Guideline
    /**
     * Dimming layer behind the level panel. Its alpha and visibility follow the panel state set in
     * setLevelPanelVisible and animateMenu.
     */
    lateinit var blackOverlay: View
    private lateinit var rootLayout: ConstraintLayout

    private lateinit var bannerPlaceholder: View
    private lateinit var portraitSpace: Space

    /**
     * Both view models are scoped to the host activity, so this fragment shares them with anything
     * else in that activity that asks for the same types.
     */
    private val gameViewModel by activityViewModels<GameViewModel>()
    private val mainViewModel by activityViewModels<MainViewModel>()

    /**
     * Set by AdManager.initAdSession in onViewCreated. disposeAdSession releases it once and nulls
     * it, and closeDialogs calls that before every result dialog.
     */
    private var disposable: DisposableHandle? = null

    // Caches view lookups on the fragment's root view
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Shared by all four answer buttons. Posting false to isHelpBtnsEnable makes
     * setHelpButtonsEnabled disable every answer button, so a second tap cannot start another
     * reveal. pauseGame keeps the timer from running out during the reveal. Both delays are
     * counted from the click: with sound on the result shows at 2500 ms and the game moves on at
     * 4200 ms, a 1700 ms gap; with sound off it is 1000 ms and 2500 ms.
     */
    private val answerOnClickListener: (View) -> Unit = {
        val clickedAnswerBtn = it as BtnAnswerView
        gameViewModel.setAnswerBtnState(
            clickedAnswerBtn.index,
            AnswerState.SELECTED
        )
        mainViewModel.playSound(SoundEffect.ANSWER_SELECT)
        gameViewModel.isHelpBtnsEnable.postValue(false)
        gameViewModel.pauseGame()

        val soundEnabled = mainViewModel.isSoundEnabled

        val delayForRightAnswerStart = if (soundEnabled) 2500
        else 1000

        val delayInfoIsRightEnd = if (soundEnabled) 4200
        else 2500

        Log.i(
            AppConstants.gameLogTag,
            "delayForRightAnswerStart = $delayForRightAnswerStart delayForNewQ = $delayInfoIsRightEnd"
        )

        Handler(Looper.getMainLooper()).postDelayed(
            {
                // isCorrectAnswer pairs the clicked view id with correctAnswerBtnIndex, which
                // loadLevel set when the question was shuffled.
                if (isCorrectAnswer(clickedAnswerBtn.id)) {
                    mainViewModel.playSound(SoundEffect.ANSWER_CORRECT)
                    gameViewModel.showCorrectAnswers(clickedAnswerBtn.index)
                } else {
                    mainViewModel.playSound(SoundEffect.ANSWER_WRONG)
                    gameViewModel.setAnswerBtnState(clickedAnswerBtn.index, AnswerState.WRONG)
                    // Without two attempts, a wrong answer also reveals the correct button. With
                    // two attempts selected, the correct one stays hidden so the player can try
                    // again.
                    if (!gameViewModel.twoAttemsIsSelected.value!!)
                        gameViewModel.showCorrectAnswers(gameViewModel.correctAnswerBtnIndex)
                }
            }, delayForRightAnswerStart.toLong()
        )

        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // The correctness check is repeated here at the second delay, using the
            // correctAnswerBtnIndex value at that moment.
            val isTrue = isCorrectAnswer(clickedAnswerBtn.id)
            Log.i(AppConstants.gameLogTag, " isTrue = $isTrue")
            if (isTrue) {
                gameViewModel.increasePoints()

                // The last entry of gameLevelsData is only used for next-level points, so size - 2
                // is the last playable position. Example: with 16 entries, a correct answer at
                // position 14 gives 15 == 15, and the won dialog gets level 15.
                if (gameViewModel.currentLevelPosition + 1 == gameViewModel.gameLevelsData.size - 1) {
                    closeDialogs()
                    mainViewModel.showGameTypeDialog(
                        DialogFragment_GameResult.DlgType.TYPE_WON,
                        gameViewModel.currentLevelPosition + 1
                    )
                    AdManager.showInterstitialNowOrOnNextRequestViaPage(mainViewModel)
                    AdManager.showNewInterstitialAfter(mainViewModel)
                    mainViewModel.playSound(SoundEffect.WIN_FINAL_FANFARE)
                } else {
                    Log.i(AppConstants.gameLogTag, "Current level interstitial" + gameViewModel.currentLevelPosition)

                    // From position 2 on, moving to the next level waits for the interstitial
                    // callback. Before that, only interstitialCountForFirstMode is increased.
                    if (gameViewModel.currentLevelPosition >= 2) {

                        // Advancing happens inside this callback, so the level changes only when
                        // AdManager invokes it.
                        AdManager.showInterstitialIfLoaded(mainViewModel) {
                            // The increment comes before showLevel, which also stores the position
                            // it was given.
                            gameViewModel.currentLevelPosition++
                            showLevel(gameViewModel.currentLevelPosition, true)
                        }
                    } else {
                        // Below position 2 no interstitial is requested here. Only the first-mode
                        // counter is raised by one.
                        mainViewModel.setFirstModeCount(mainViewModel.interstitialCountForFirstMode + 1)
                        gameViewModel.currentLevelPosition++
                        showLevel(gameViewModel.currentLevelPosition, true)
                    }
                }
            } else {
                // A wrong answer without two attempts ends the game. The timer stays paused and
                // isGameActive is cleared before the lost dialog.
                if (!gameViewModel.twoAttemsIsSelected.value!!) {
                    gameViewModel.pauseGame()
                    gameViewModel.isGameActive = false
                    // No lost dialog is shown when the position is already past the level list.
                    if (gameViewModel.currentLevelPosition >= gameViewModel.gameLevelsData.size)
                        return@Runnable
                    closeDialogs()
                    mainViewModel.showGameTypeDialog(
                        DialogFragment_GameResult.DlgType.TYPE_LOST,
                        gameViewModel.currentLevelPosition
                    )
                    AdManager.showNewInterstitialAfter(mainViewModel)
                } else {
                    // The second attempt clears the two-attempts flag. resumeGame reshows the
                    // level with isFromUser false, so the WRONG button keeps its state and the
                    // countdown resumes from the remaining time.
                    setTwoAttemptsSelected(false)
                    resumeGame()
                }
            }
        }, delayInfoIsRightEnd.toLong())
    }

    override fun onAttach(context: Context) {
        super.onAttach(LocaleContextWrapper.wrap(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(AppConstants.gameLogTag, "Game frag created")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(AppConstants.gameLogTag, "Game frag onCreateView called")

        // The screen is marked GAME here, and onDestroyView sets it back to MAIN.
        mainViewModel.screen.value = Screen.GAME

        // In test mode, the second-mode layout is always used and the remote config is
        // ignored.
        return when {
            mainViewModel.isTestMode -> inflater.inflate(
                R.layout.new_frag_game_2nd_mode,
                container,
                false
            )
            else -> {
                // Both layouts must contain every id that onViewCreated and findCachedViewById
                // look up, because those lookups are cast or assigned without null handling.
                when (getGameScreenUiModeFromRemoteConfig(mainViewModel.remoteConfig)) {
                    GameScreenUiMode.FIRST_MODE -> inflater.inflate(
                        R.layout.new_frag_game,
                        container,
                        false
                    )
                    GameScreenUiMode.SECOND_MODE -> inflater.inflate(
                        R.layout.new_frag_game_2nd_mode,
                        container,
                        false
                    )
                }
            }
        }
    }

    /**
     * Runs a sign-in reminder counter while the player is not signed in. The default of 2 means
     * the snackbar shows on the first destroy with no stored value. After the snackbar shows, the
     * counter is reset to 1; otherwise it goes up by one. Example: stored 1 gives no snackbar and
     * stores 2, the next destroy shows the snackbar and stores 1 again.
     */
    override fun onDestroy() {
        Log.i(AppConstants.gameLogTag, "Game fragment destroyed")

        // The host must be MainActivity, because startSignIn is called on it from the snackbar
        // action.
        val activity = activity as MainActivity
        if (!mainViewModel.isSignedIn) {
            val openAttempt = mainViewModel.prefs.getInt(AppConstants.keyOpenCountShowGreeting, 2)
            if (openAttempt >= 2) {
                UiHelper.showSnackbarWithAction(activity,
                    getString(R.string.txt_greeting_quest),
                    AppConstants.snackbarDurationLong,
                    getString(R.string.txt_sign_in)
                ) { activity.startSignIn() }
            }
            mainViewModel.prefs.edit()
                .putInt(AppConstants.keyOpenCountShowGreeting, if (openAttempt >= 2) 1 else openAttempt + 1)
                .apply()
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        Log.i(AppConstants.gameLogTag, "Game fragment destroyed view")
        mainViewModel.screen.value = Screen.MAIN
        super.onDestroyView()
        // The cache is cleared after the view is destroyed, so findCachedViewById cannot return
        // views from the old hierarchy once a new view is created.
        clearFindViewByIdCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Log.i(AppConstants.gameLogTag, "Game frag paused -------")
        // The countdown is paused whenever the fragment leaves the foreground. onResume resumes
        // it.
        gameViewModel.pauseGame()
        super.onPause()
    }

    override fun onResume() {
        Log.i(AppConstants.gameLogTag, "Game frag resumed -------")
        // Resuming is skipped while isFirstTimeLoad is set, because startGame then starts its own
        // countdown. It is also skipped when no time is left, because the timer has already ended.
        // isCountdownActive decides whether loadLevel posts the countdown resume.
        if (!gameViewModel.isFirstTimeLoad && gameViewModel.progressBarController.millisUntilFinished > 0L) {
            resumeGame(gameViewModel.isCountdownActive)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(AppConstants.gameLogTag, "Game frag onViewCreated called")

        (activity as? MainActivity)?.gameIdlingResource?.setIdleState(false)

        bannerPlaceholder = view.findViewById(R.id.vBannerPlaceHolder)
        portraitSpace = view.findViewById(R.id.spaceForPortraitM)
        questionText = view.findViewById(R.id.tvQuestion)
        questionImgLayout = view.findViewById(R.id.questionImg)
        answerButtonA = view.findViewById(R.id.btnAnswerA)
        answerButtonB = view.findViewById(R.id.btnAnswerB)
        answerButtonC = view.findViewById(R.id.btnAnswerC)
        answerButtonD = view.findViewById(R.id.btnAnswerD)
        levelPanelContainer = view.findViewById(R.id.vLevelPanelContainer)
        helpInfoButton = view.findViewById(R.id.btnHelpInfo)
        blackOverlay = view.findViewById(R.id.lytBlack)
        levelPanelGuideline = view.findViewById(R.id.guidelineLevelPanel)
        rootLayout = view.findViewById(R.id.lytRoot)
        questionPointsText = view.findViewById(R.id.tvQuestionPoints)

        // The banner placeholder is hidden while loading is true and shown again afterwards.
        mainViewModel.loading.observe(
            viewLifecycleOwner,
            Observer { loading -> if (loading) bannerPlaceholder.hideView() else bannerPlaceholder.showView() }
        )

        mainViewModel.currentPlayerLive.observe(
            viewLifecycleOwner,
            Observer { updateGameInfo() }
        )

        gameViewModel.levelPoints.observe(
            viewLifecycleOwner,
            Observer { points -> (findCachedViewById(R.id.gameInfo) as GameInfoView).points = points }
        )

        gameViewModel.nextLevelPoints.observe(
            viewLifecycleOwner,
            Observer { points -> questionPointsText.text = points }
        )

        // A level change highlights the level in the panel and resets the bar's maximum to that
        // level's delay.
        gameViewModel.gameLevelPositionData.observe(
            viewLifecycleOwner,
            Observer { currentLevel ->
                (findCachedViewById(R.id.cvLevelPanel) as LevelPanelView)
                    .highlightLevels(gameViewModel.gameLevelsData, currentLevel)
                setCountdownForLevel(currentLevel)
            }
        )

        gameViewModel.gameTimerData.observe(
            viewLifecycleOwner,
            Observer { progressValue ->
                (findCachedViewById(R.id.progressBarCountdownBar) as CircularProgressBar).setProgress(progressValue)
            }
        )

        // startGame posts null here, so the board stays empty until the question package is built
        // and the first level posts a question.
        gameViewModel.questionData.observe(viewLifecycleOwner, Observer { questionObj ->
            if (questionObj == null) {
                portraitSpace.hideView()
                questionText.hideView()
                questionImgLayout.hideView()
                // All four answer buttons become INVISIBLE while no question is loaded.
                for (i in 0..3) gameViewModel.setAnswerBtnState(
                    i,
                    AnswerState.INVISIBLE
                )
                return@Observer
            }

            val questionTextString = questionObj.text

            if (questionTextString != null) {
                questionText.text = questionTextString
                questionText.showView()
            } else {
                questionText.hideView()
            }

            val questionImgString = questionObj.imageName

            // The same asset under imgs/ is drawn twice: a blurred copy into ivQuestionForBlur and
            // a sharp copy into ivQuestion.
            if (questionImgString != null) {
                Blurry.with(context)
                    .from(AssetImageProvider.get(requireContext(), getImagePath(questionImgString)))
                    .into(findCachedViewById(R.id.ivQuestionForBlur) as ImageView)

                // Disk and memory caching are both off, so each question's image is read from the
                // asset again.
                Glide.with(requireContext()).load(Uri.parse(getAssetUrl(questionImgString)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(findCachedViewById(R.id.ivQuestion) as ImageView)

                questionImgLayout.showView()
            } else {
                questionImgLayout.hideView()
            }

            // The portrait spacer is shown only for questions with two or fewer answers.
            if (questionObj.answers.size > 2) portraitSpace.hideView() else portraitSpace.showView()

            for ((index, answer) in questionObj.answers.withIndex()) {
                // getAnswerButton returns null past index 3, so a question must have at most four
                // answers or this !! throws. HTML markup in the answer text is dropped to plain
                // text.
                val answerBtnView = getAnswerButton(index)!!
                answerBtnView.answerText = HtmlCompat.fromHtml(answer.text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            }
        })

        gameViewModel.twoAttemsIsSelected.observe(
            viewLifecycleOwner,
            Observer { selected ->
                (findCachedViewById(R.id.btnTwoAttempts) as HelpBtnView).selectedL = selected
            }
        )

        gameViewModel.isHelpBtnsEnable.observe(
            viewLifecycleOwner,
            Observer { enabled -> setHelpButtonsEnabled(enabled) }
        )

        // answerBtnsDatas must hold entries 0 to 3. Each one drives exactly one button.
        gameViewModel.answerBtnsDatas[0]!!.observe(
            viewLifecycleOwner,
            Observer { answerState ->
                Log.i(AppConstants.gameLogTag, "Set_ answer btn state (BtnA) = $answerState")
                answerButtonA.state = answerState
            }
        )

        gameViewModel.answerBtnsDatas[1]!!
            .observe(viewLifecycleOwner, Observer { answerState ->
                Log.i(AppConstants.gameLogTag, "Set_ answer btn state (BtnB) = $answerState")
                answerButtonB.state = answerState
            })

        gameViewModel.answerBtnsDatas[2]!!
            .observe(viewLifecycleOwner, Observer { answerState ->
                Log.i(AppConstants.gameLogTag, "Set_ answer btn state (BtnC) = $answerState")
                answerButtonC.state = answerState
            })

        gameViewModel.answerBtnsDatas[3]!!
            .observe(viewLifecycleOwner, Observer { answerState ->
                Log.i(AppConstants.gameLogTag, "Set_ answer btn state (BtnD) = $answerState")
                answerButtonD.state = answerState
            })

        // Each help-count LiveData must hold a non-null value when it is delivered, or the !!
        // throws.
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.REFRESH]!!
            .observe(viewLifecycleOwner, Observer { count ->
                (findCachedViewById(R.id.btnRefresh) as HelpBtnView)
                    .helpCount = count!!
            })

        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.FIFTY_FIFTY]!!
            .observe(viewLifecycleOwner, Observer { count ->
                (findCachedViewById(R.id.btnFiftyFifty) as HelpBtnView)
                    .helpCount = count!!
            })

        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.EYE_SHOW]!!
            .observe(viewLifecycleOwner, Observer { count ->
                (findCachedViewById(R.id.btnEyeShow) as HelpBtnView)
                    .helpCount = count!!
            })

        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.GENIUS]!!
            .observe(viewLifecycleOwner, Observer { count ->
                (findCachedViewById(R.id.btnGenius) as HelpBtnView)
                    .helpCount = count!!
            })

        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.TWO_ATTEMPTS]!!
            .observe(viewLifecycleOwner, Observer { count ->
                (findCachedViewById(R.id.btnTwoAttempts) as HelpBtnView)
                    .helpCount = count!!
            })

        // Starts the ad session tied to this view. The handle is kept so closeDialogs can release
        // it.
        disposable = AdManager.initAdSession(activity as? MainActivity, mainViewModel)
        AdManager.showBannerIfRequested(mainViewModel)
        levelPanelContainer.showOrHide(false)

        (findCachedViewById(R.id.cvLevelPanel) as LevelPanelView)
            .bindLevelItems(gameViewModel.gameLevelsData)

        // These indexes are reported to the view model on click. They match the order used by
        // getAnswerButton and isCorrectAnswer: A=0, B=1, C=2, D=3.
        answerButtonA.index = 0
        answerButtonB.index = 1
        answerButtonC.index = 2
        answerButtonD.index = 3

        setHasOptionsMenu(true)

        // Puts the panel where showLevelPanel says, without animation, so a recreated view matches
        // the stored state.
        setLevelPanelVisible(gameViewModel.showLevelPanel)

        // The image area stays hidden until a question with an imageName arrives.
        questionImgLayout.hideView()

        // The layout is only shown for questions that have an imageName, which the !! calls here
        // rely on.
        questionImgLayout.setOnClickListener {
            (activity as? MainActivity)?.showDialogFragment(
                ImageViewerDialogFragment.newInstance(
                    getAssetUrl(
                        gameViewModel.questionData.value!!.imageName!!
                    )
                ),
                "FRAG_DLG_IMAGE_VIEW"
            )
        }

        (findCachedViewById(R.id.progressBarCountdownBar) as CircularProgressBar).setMainViewModel(mainViewModel)

        (findCachedViewById(R.id.btnRefresh) as HelpBtnView).setOnClickListener {
            // In test mode this button calls applyAttemptHelp(1), which only marks the fixed
            // correct button. No help menu or ad is shown.
            if (mainViewModel.isTestMode)
                applyAttemptHelp(1)
            else showGameHelpMenu(HelpButtonKey.REFRESH)
        }

        (findCachedViewById(R.id.btnFiftyFifty) as HelpBtnView).setOnClickListener {
            if (mainViewModel.isTestMode)
                // In test mode this button calls applyAttemptHelp(2), which marks the fixed
                // correct button and one WRONG button.
                applyAttemptHelp(2)
            else showGameHelpMenu(HelpButtonKey.FIFTY_FIFTY)
        }

        (findCachedViewById(R.id.btnEyeShow) as HelpBtnView).setOnClickListener {
            showGameHelpMenu(HelpButtonKey.EYE_SHOW)
        }

        (findCachedViewById(R.id.btnGenius) as HelpBtnView).setOnClickListener {
            showGameHelpMenu(HelpButtonKey.GENIUS)
        }

        (findCachedViewById(R.id.btnTwoAttempts) as HelpBtnView).setOnClickListener {
            showGameHelpMenu(HelpButtonKey.TWO_ATTEMPTS)
        }

        helpInfoButton.setOnClickListener {
            (activity as? MainActivity)?.showHelpInfoDialog()
        }

        (findCachedViewById(R.id.ivBackArrow) as ImageView).setOnClickListener {
            // The on-screen back arrow takes the same path as the back key.
            handleBackKey()
        }

        (findCachedViewById(R.id.ivSound) as ImageView).setOnClickListener {
            (activity as? MainActivity)
                ?.showDialogFragment(SoundBDrawerFragment.newInstance(), "FRAG_DLG_SOUND")
        }

        answerButtonA.setOnClickListener(answerOnClickListener)
        answerButtonB.setOnClickListener(answerOnClickListener)
        answerButtonC.setOnClickListener(answerOnClickListener)
        answerButtonD.setOnClickListener(answerOnClickListener)

        Log.i(AppConstants.gameLogTag, "Game frag First time = " + gameViewModel.isFirstTimeLoad)
        Log.i(
            AppConstants.gameLogTag,
            "Game frag progressBarController.getMillisUntilFinished() = " + gameViewModel.progressBarController.millisUntilFinished
        )
        // A new game starts only when isFirstTimeLoad is set. Otherwise the observers above replay
        // the current LiveData values of the running game.
        if (gameViewModel.isFirstTimeLoad) {
            Log.i(AppConstants.gameLogTag, "Set_ startgame first time")
            startGame()
        }

        // The toggle listener is shared by the info view, the overlay and the panel container. The
        // root view and the question text get a MenuTouchListener without the toggle override.
        val levelPanelToggleListener: MenuTouchListener = object : MenuTouchListener(this@GameFragment, gameViewModel) {
            override fun onClick() {
                super.onClick()
                Log.i(AppConstants.gameLogTag, "Menu open  onclick")
                toggleMenu()
            }
        }

        view.setOnTouchListener(object :
            MenuTouchListener(this@GameFragment, gameViewModel) {})
        questionText.setOnTouchListener(object :
            MenuTouchListener(this@GameFragment, gameViewModel) {})

        (findCachedViewById(R.id.gameInfo) as GameInfoView)
            .setOnTouchListener(levelPanelToggleListener)

        blackOverlay.setOnTouchListener(levelPanelToggleListener)
        levelPanelContainer.setOnTouchListener(levelPanelToggleListener)

        // The help info is offered only outside test mode.
        if (!mainViewModel.isTestMode) {
            (activity as? MainActivity)?.showHelpInfoIfNeeded()
        }
    }

    fun startGame() {
        gameViewModel.isGameLoaded = false

        // Each of the five help counts is reset to maxHelpCountPerGame. showGameHelpMenu only
        // accepts a non-zero count of 1 or 2, so that constant must stay within this range.
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.REFRESH]!!.postValue(
            AppConstants.maxHelpCountPerGame
        )
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.FIFTY_FIFTY]!!.postValue(
            AppConstants.maxHelpCountPerGame
        )
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.EYE_SHOW]!!.postValue(
            AppConstants.maxHelpCountPerGame
        )
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.GENIUS]!!.postValue(
            AppConstants.maxHelpCountPerGame
        )
        gameViewModel.gameHelpBtnsDatas[HelpButtonKey.TWO_ATTEMPTS]!!.postValue(
            AppConstants.maxHelpCountPerGame
        )

        // Posting null clears the board through the question observer until the first level is
        // posted.
        gameViewModel.questionData.postValue(null)
        gameViewModel.isFirstTimeLoad = true

        // The QuestionPaket is built off the main thread. showLevel(0, true) then also runs on
        // this thread, which is why showLevel and loadLevel use postValue and post the countdown
        // to the main looper.
        Thread {
            Log.i(
                AppConstants.timeLogTag,
                "Time startGame = " + Calendar.getInstance().time.time
            )
            gameViewModel.questionPaket = QuestionPaket(mainViewModel, gameViewModel.usedIndexes)
            Log.i(
                AppConstants.timeLogTag,
                "Time startGame = " + Calendar.getInstance().time.time
            )
            showLevel(0, true)
        }.start()
    }

    /**
     * Called from the countdown's onEnd. It closes every open dialog, stops the game and reports
     * the level the time ran out on.
     */
    fun onTimeEnd() {
        closeDialogs()

        gameViewModel.pauseGame()
        gameViewModel.isGameActive = false

        mainViewModel.showGameTypeDialog(DialogFragment_GameResult.DlgType.TYPE_TIME_END, gameViewModel.currentLevelPosition)
    }

    /**
     * Places the panel at once, without animation. Example for opening: a container width of 300
     * and a guideEnd of 60 give x = -240. Closing puts it at x = 0 and hides the overlay.
     */
    fun setLevelPanelVisible(value: Boolean) {
        if (value) {
            val guideEnd = (levelPanelGuideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd
            levelPanelContainer.x =
                -(levelPanelContainer.layoutParams.width - guideEnd).toFloat()
            blackOverlay.alpha = 1.0f
            blackOverlay.showView()
        } else {
            levelPanelContainer.x = 0.0f
            blackOverlay.alpha = 0.0f
            blackOverlay.hideView()
        }
    }

    /**
     * The maximum comes from the level's delay and the progress from the controller's current
     * progress, so the bar matches even when the level changes mid-countdown.
     */
    private fun setCountdownForLevel(position: Int) {
        val delay = gameViewModel.getDelayForLevel(position)
        val bar =
            findCachedViewById(R.id.progressBarCountdownBar) as CircularProgressBar
        bar.setMax(delay)
        bar.setProgress(gameViewModel.progressBarController.currentProgress)
    }


    /**
     * Maps index 0 to 3 onto buttons A to D. Any other index gives null, which callers turn into
     * an exception with !!.
     */
    private fun getAnswerButton(i: Int) = when(i) {
            0 -> answerButtonA
            1 -> answerButtonB
            2 -> answerButtonC
            3 -> answerButtonD
        else -> null
    }


    /**
     * A new listener is created on each call. onStart re-enables the help buttons, and onEnd ends
     * the game on timeout. When isFirstTimeLoad is true, the controller starts from the full level
     * delay; otherwise it resumes from the remaining time.
     */
    private fun startCountdown(isFirstTimeLoad: Boolean, level: Int) {
        val progressBarListener: CountdownListener = object : CountdownListener {
            // onStart re-enables the help buttons, and onEnd ends the game on timeout.
            override fun onStart() {
                gameViewModel.isHelpBtnsEnable.postValue(true)
            }

            override fun onEnd() {
                Log.i(AppConstants.gameLogTag, "Time endProgressBar")
                onTimeEnd()
            }
        }
        val delay = gameViewModel.getDelayForLevel(level)
        if (isFirstTimeLoad) {
            gameViewModel.progressBarController.start(
                delay,
                progressBarListener
            )
        } else {
            Log.i(AppConstants.gameLogTag, "Game fragment before resumeGame")
            gameViewModel.progressBarController.resume(
                progressBarListener
            )
        }
    }

    fun showLevel(
        position: Int,
        isFromUser: Boolean,
        postCountdown: Boolean = true
    ) {
        // Position + 1 must exist for the next-level points. Example: with 16 levels, position 15
        // returns without showing anything.
        if (position > gameViewModel.gameLevelsData.size - 2)
            return
        val currentLevelData = gameViewModel.gameLevelsData[position]
        val nextLevelData = gameViewModel.gameLevelsData[position + 1]

        // Only user-driven level changes reset the two-attempts flag, play the turning-point
        // fanfare and animate the help buttons. A resume does none of this.
        if (isFromUser) {

            setTwoAttemptsSelected(false)

            if (currentLevelData.isTurningPoint) mainViewModel.playSound(SoundEffect.WIN_UNLOST_FANFARE)

            // Help buttons are animated on even positions from 0 to 14. At position 0 the
            // animation waits 1000 ms; otherwise it runs on the next main-loop pass.
            if (intArrayOf(0, 2, 4, 6, 8, 10, 12, 14).contains(position)) {
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    animateHelpButtons()
                },
                    if (position == 0) 1000 else 0)
            }
        }

        // loadLevel runs before the points and level position are posted. The position post then
        // triggers the panel highlight and setCountdownForLevel through the observer.
        loadLevel(position, isFromUser, postCountdown)

        gameViewModel.currentLevelPosition = position
        gameViewModel.levelPoints.postValue(currentLevelData.points.toString())
        gameViewModel.nextLevelPoints.postValue(nextLevelData.points.toString())
        gameViewModel.gameLevelPositionData.postValue(position)

        // In test mode the displayed points and level come from positionFor2ModLevel, while
        // currentLevelPosition keeps the real position. These later posts replace the earlier ones
        // before delivery.
        if (mainViewModel.isTestMode) {
            val currentUiData = gameViewModel.gameLevelsData[AppConstants.positionFor2ModLevel]
            val nextUiData = gameViewModel.gameLevelsData[AppConstants.positionFor2ModLevel + 1]
            gameViewModel.levelPoints.postValue(currentUiData.points.toString())
            gameViewModel.nextLevelPoints.postValue(nextUiData.points.toString())
            gameViewModel.gameLevelPositionData.postValue(AppConstants.positionFor2ModLevel)
        }

        (activity as? MainActivity)?.gameIdlingResource?.setIdleState(true)
    }

    /**
     * The position is added to the used indexes before its question is read. A question is
     * reshuffled and its buttons are reset only when isFromUser is true, so resumes keep the
     * existing order and states.
     */
    fun loadLevel(position: Int, isFromUser: Boolean, postCountdown: Boolean) {
        gameViewModel.questionPaket!!.addUsedIndex(position)
        val questionObj = gameViewModel.questionPaket!!.getQuestionByIndex(position)
        if (isFromUser) {
            questionObj!!.shuffleAnswers(mainViewModel.isTestMode)

            val answerList = questionObj.answers
            // correctAnswerBtnIndex takes the first answer marked correct. If no answer is marked
            // correct, the previous value stays.
            for (j in 0..answerList.size - 1) {
                if (answerList[j].isCorrect) {
                    gameViewModel.correctAnswerBtnIndex = j
                    break
                }
            }

            gameViewModel.questionData.postValue(questionObj)
            gameViewModel.progressBarController.setTotalCountdownDelay(
                gameViewModel.getDelayForLevel(
                    position
                )
            )

            // Buttons beyond the answer count become GONE_ISNOT_EXIST. Example: two answers make
            // buttons 0 and 1 SIMPLE and buttons 2 and 3 GONE_ISNOT_EXIST.
            for (i in 0..3) {
                if (i < questionObj.answers.size)
                    gameViewModel.setAnswerBtnState(i, AnswerState.SIMPLE)
                else
                    gameViewModel.setAnswerBtnState(i, AnswerState.GONE_ISNOT_EXIST)
            }
        }
        if (postCountdown) {
            // Posted to the main looper because loadLevel can run on startGame's background
            // thread. isFromUser chooses a fresh start over a resume.
            Handler(Looper.getMainLooper()).post { startCountdown(isFromUser, position) }
        }
    }

    /**
     * Each known dialog is dismissed by its tag only when it is present and not hidden. Then the
     * panel is slid closed and the ad session is released.
     */
    private fun closeDialogs() {
        try {
            val dialogImagePreview =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_IMAGE_VIEW") as ImageViewerDialogFragment?
            if (dialogImagePreview != null && !dialogImagePreview.isHidden) dialogImagePreview.dismissWithoutStateLoss()
            val dialogAdWatching =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_REWARDED_AD_SUGGEST") as RewardAdDialog?
            if (dialogAdWatching != null && !dialogAdWatching.isHidden) dialogAdWatching.dismissSafely()
            val dialogMessage =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_GENERAL") as GeneralDialogFragment?
            if (dialogMessage != null && !dialogMessage.isHidden) dialogMessage.dismissWithoutStateLoss()
            val dialogGenius =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_GENIUS") as GeniusDialogFragment?
            if (dialogGenius != null && !dialogGenius.isHidden) dialogGenius.dismiss()
            val dialogHelpInfo =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_HELP_INFO") as HelpInfoDialogFragment?
            if (dialogHelpInfo != null && !dialogHelpInfo.isHidden) dialogHelpInfo.dismiss()
            val dialogSound =
                parentFragmentManager.findFragmentByTag("FRAG_DLG_SOUND") as SoundBDrawerFragment?
            if (dialogSound != null && !dialogSound.isHidden) dialogSound.dismiss()

            animateMenu(false)

            disposeAdSession()
        } catch (e: IllegalStateException) {
            Log.d(AppConstants.generalLogTag, e.toString())
        }
    }

    /**
     * Reshows the current level with isFromUser false, so there is no reshuffle and no button
     * reset. The argument becomes loadLevel's postCountdown, which decides whether the countdown
     * is resumed.
     */
    fun resumeGame(isFromUser: Boolean = true) {
        Log.i(AppConstants.gameLogTag, "Game frag resumeGame() method")
        showLevel(gameViewModel.currentLevelPosition, false, isFromUser)
    }

    /**
     * For Two Attemps
     */
    fun setTwoAttemptsSelected(value: Boolean) {
        // The snackbar is shown only when the flag is set, not when it is cleared.
        gameViewModel.twoAttemsIsSelected.postValue(value)
        if (value) UiHelper.showSnackbar(
            activity as? MainActivity,
            getString(R.string.txt_message_2_attemts_was_selected),
            AppConstants.snackbarDurationShort
        )
    }

    /**
     * True only when the view id and correctAnswerBtnIndex name the same button. Example:
     * btnAnswerC with index 2.
     */
    fun isCorrectAnswer(answerId: Int): Boolean {
        return answerId == R.id.btnAnswerA && gameViewModel.correctAnswerBtnIndex == 0 ||
                answerId == R.id.btnAnswerB && gameViewModel.correctAnswerBtnIndex == 1 ||
                answerId == R.id.btnAnswerC && gameViewModel.correctAnswerBtnIndex == 2 ||
                answerId == R.id.btnAnswerD && gameViewModel.correctAnswerBtnIndex == 3
    }

    /**
     * Used by the refresh help. It swaps the current question for another through replaceQuestion,
     * then reloads it as user-driven, with a new shuffle and reset buttons. If the loaded question
     * is not at least at the current position, or no package exists, nothing happens. With
     * isFromUser true the countdown starts again from the full delay.
     */
    fun showCurrentLevel(isFromUser: Boolean = true) {
        val position = gameViewModel.currentLevelPosition
        val questionPaket = gameViewModel.questionPaket
        if (questionPaket == null || position >= questionPaket.questionCount)
            return
        gameViewModel.questionPaket!!.replaceQuestion(
            gameViewModel.questionPaket!!.getQuestionByIndex(
                gameViewModel.currentLevelPosition
            )!!.id,
            gameViewModel.currentLevelPosition
        ) {
            loadLevel(gameViewModel.currentLevelPosition, true, isFromUser)
        }
    }

    fun postRefreshLevel() {
        // The no-argument Handler posts to the calling thread's looper, so showCurrentLevel runs
        // after applyHelp has finished lowering the count.
        Handler().post { showCurrentLevel() }
    }

    fun selectTwoAttempts() {
        setTwoAttemptsSelected(true)
    }

    /**
     * Runs runAfterHelp on each help button in turn: Refresh, Fifty-Fifty, Eye Show, Genius, Two
     * Attempts. Each next button is looked up and started only inside the block given to the
     * previous button. A missing button stops the chain.
     */
    fun animateHelpButtons() {
        val aHelpBtnRefresh =
            findCachedViewById(R.id.btnRefresh) as HelpBtnView?
        if (aHelpBtnRefresh != null) aHelpBtnRefresh.runAfterHelp {
            val aHelpBtnFiftyFifty =
                findCachedViewById(R.id.btnFiftyFifty) as HelpBtnView?
            if (aHelpBtnFiftyFifty != null) aHelpBtnFiftyFifty.runAfterHelp {
                val aHelpBtnEyeShow =
                    findCachedViewById(R.id.btnEyeShow) as HelpBtnView?
                if (aHelpBtnEyeShow != null) aHelpBtnEyeShow.runAfterHelp {
                    val aHelpBtnGenius =
                        findCachedViewById(R.id.btnGenius) as HelpBtnView?
                    if (aHelpBtnGenius != null) aHelpBtnGenius.runAfterHelp {
                        val aHelpBtnTwoAttempts =
                            findCachedViewById(R.id.btnTwoAttempts) as HelpBtnView?
                        aHelpBtnTwoAttempts?.runAfterHelp { }
                    }
                }
            }
        }
    }

    fun toggleMenu() {
        animateMenu(!gameViewModel.showLevelPanel)
        Log.d(AppConstants.gameLogTag, "openCloseMenu_AnimatelyAtRuntime - Menu Opener Clicked")
    }

    /**
     * Safe to call more than once. After the first call the handle is null and later calls return
     * at once.
     */
    fun disposeAdSession() {
        if (disposable == null) return
        disposable!!.dispose()
        disposable = null
    }

    /**
     * Always returns true, so the back press is consumed. While the help buttons are disabled,
     * during an answer reveal, back does nothing. An open panel is closed first. Otherwise the
     * exit dialog is shown.
     */
    fun handleBackKey(): Boolean {
        if (!gameViewModel.isHelpBtnsEnable.value!!) return true
        Log.i(AppConstants.gameLogTag, "Menu opened = " + gameViewModel.showLevelPanel)
        if (gameViewModel.showLevelPanel) {
            Log.i(AppConstants.gameLogTag, "onKey = return true")
            animateMenu(false)
            return true
        }
        showExitDialog()
        return true
    }

    fun showExitDialog() {
        // No exit dialog is shown once the position is past the level list.
        if (gameViewModel.currentLevelPosition >= gameViewModel.gameLevelsData.size) return
        mainViewModel.showGameTypeDialog(DialogFragment_GameResult.DlgType.TYPE_EXIT, gameViewModel.currentLevelPosition)
    }

    /**
     * The info view gets mode 1 when a signed-in player has an icon image, which is then loaded
     * into ivImage. It gets mode 2 for a missing display name, no icon, or no sign-in.
     */
    private fun updateGameInfo() {
        // In test mode, a test user from createTestUser is shown instead of the
        // signed-in player.
        if (mainViewModel.isTestMode) {
            showProfileSnapshot()
            return
        }
        if (mainViewModel.isSignedIn) {
            val player = mainViewModel.currentPlayer
            if (player?.displayName == null) {
                (findCachedViewById(R.id.gameInfo) as GameInfoView).mode = 2
                return
            }
            (findCachedViewById(R.id.gameInfo) as GameInfoView)
                .name = player!!.displayName
            Log.i(
                AppConstants.generalLogTag, " Has Icon : " + player.hasIconImage() + " , Icon = " + player
                    .iconImageUri + "  , HiRes = " + player.hiResImageUri
            )

            if (player.hasIconImage()) {
                (findCachedViewById(R.id.gameInfo) as GameInfoView).mode = 1

                ImageManager.create(context).loadImage(
                    findCachedViewById(R.id.ivImage) as BackfillerImageView,
                    player.iconImageUri
                )
                Log.i(AppConstants.generalLogTag, " ImageManager isRequestedDrawabl out - Menu")
            } else {
                (findCachedViewById(R.id.gameInfo) as GameInfoView).mode = 2
            }
        } else {
            (findCachedViewById(R.id.gameInfo) as GameInfoView).mode = 2
        }
    }

    /**
     * Shows the name and image of the user from createTestUser and sets the info view to mode 1.
     */
    fun showProfileSnapshot() {
        val testUser = mainViewModel.createTestUser()

        (findCachedViewById(R.id.tvName) as TextView).text = testUser.name
        (findCachedViewById(R.id.ivImage) as BackfillerImageView)
            .setImageDrawable(testUser.image)
        (findCachedViewById(R.id.gameInfo) as GameInfoView).mode = 1
    }

    /**
     * Despite its name, this resumes the countdown with the remaining time, because
     * isFirstTimeLoad is passed as false.
     */
    fun restartCountdown() {
        startCountdown(false, gameViewModel.currentLevelPosition)
    }

    /**
     * showLevelPanel is set before the animation starts, so repeated calls during a running
     * animation are dropped. Opening is refused while help buttons are disabled; closing is always
     * allowed. Example: screen width 1080, container width 600, guideEnd 80 give x = 480 when open
     * and x = 1000 when closed.
     */
    fun animateMenu(value: Boolean) {
        Log.d(AppConstants.gameLogTag, "On openCloseMenu_AnimatelyAtRuntime 1")
        // A repeated request for the same state is dropped, so closing a closed panel does not
        // flash the overlay.
        if (gameViewModel.showLevelPanel == value) return

        // This is where opening is refused while the help buttons are disabled.
        if (!gameViewModel.isHelpBtnsEnable.value!! && value) return
        val decelerateInterpolator = DecelerateInterpolator()
        gameViewModel.showLevelPanel = value
        val guideEnd = (levelPanelGuideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd
        val screenWidth = rootLayout.width
        var newCord: Int
        val toAlpha: Float
        if (value) {
            blackOverlay.alpha = 0.0f
            // The overlay is made visible in both directions so its alpha can animate. It is
            // hidden only when a closing animation ends.
            blackOverlay.showView()
            newCord = screenWidth - levelPanelContainer.layoutParams.width
            toAlpha = 1.0f
        } else {
            blackOverlay.alpha = 1.0f
            blackOverlay.showView()
            newCord = screenWidth - guideEnd
            toAlpha = 0.0f
        }
        Log.d(
            AppConstants.gameLogTag,
            "levelPanel - guidelineLevelPanel x = " + guideEnd + ", " + "vLevelPanelContainer.width = " + levelPanelContainer.layoutParams.width
        )
        Log.d(AppConstants.gameLogTag, "levelPanel -  newCord = $newCord, screenWidth = $screenWidth")
        val panelXAnim = ObjectAnimator.ofFloat(levelPanelContainer, "x", levelPanelContainer.x, newCord.toFloat())
        val overlayAlphaAnim =
            ObjectAnimator.ofFloat(blackOverlay, "alpha", toAlpha)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(panelXAnim, overlayAlphaAnim)
        animatorSet.setDuration(300)
        animatorSet.setInterpolator(decelerateInterpolator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // The counting idling resource is raised for the 300 ms animation and lowered when it
            // ends.
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                (activity as? MainActivity)?.countingIdlingResource?.increment()
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                (activity as? MainActivity)?.countingIdlingResource?.decrement()

                if (!value) {
                    blackOverlay.hideView()
                }

                Log.d(AppConstants.gameLogTag, "Level Panel Animate eded")
            }
        })
        animatorSet.start()
    }

    /**
     * Enables or disables every help button, the question image and its zoom button together. The
     * two-attempts button is not re-enabled while that help is selected.
     */
    fun setHelpButtonsEnabled(value: Boolean) {
        (findCachedViewById(R.id.btnRefresh) as HelpBtnView).isEnabled = value

        (findCachedViewById(R.id.btnFiftyFifty) as HelpBtnView).isEnabled = value

        (findCachedViewById(R.id.btnEyeShow) as HelpBtnView).isEnabled = value

        (findCachedViewById(R.id.btnGenius) as HelpBtnView).isEnabled = value
        if (!gameViewModel.twoAttemsIsSelected.value!!) {
            (findCachedViewById(R.id.btnTwoAttempts) as HelpBtnView).isEnabled = value
        }

        questionImgLayout.isEnabled = value
        (findCachedViewById(R.id.btnZoomQuestionImage) as ImageView).isEnabled = value

        // When enabling, only SIMPLE answer buttons become clickable, so DISABLED, WRONG and GONE
        // buttons stay inert.
        for (i in 0..3) {
            val btn = getAnswerButton(i)!!
            if (value) {
                btn.isEnabled = btn.state == AnswerState.SIMPLE
            } else {
                btn.isEnabled = false
            }
        }
    }

    /**
     * The help is applied first and its count is lowered afterwards. A count of 0 is left at 0
     * rather than going negative.
     */
    fun applyHelp(key: HelpButtonKey) {
        when (key) {
            HelpButtonKey.REFRESH -> postRefreshLevel()
            HelpButtonKey.FIFTY_FIFTY -> applyFiftyFiftyHelp()
            HelpButtonKey.EYE_SHOW -> applyEyeShowHelp()
            HelpButtonKey.GENIUS -> showGeniusDialog()
            HelpButtonKey.TWO_ATTEMPTS -> selectTwoAttempts()
        }
        // decrease count
        var helpCount = gameViewModel.gameHelpBtnsDatas[key]!!.value!!
        if (helpCount == 0) return
        helpCount--
        gameViewModel.gameHelpBtnsDatas[key]!!.postValue(helpCount)
    }

    /**
     * A count of 0 does nothing. With one or no SIMPLE answers left, an info dialog is shown
     * instead. A count of 2 applies the help for free and then requests an interstitial, or below
     * position 2 raises the first-mode counter. A count of 1 offers a rewarded ad. Example: tap at
     * 2 applies and drops to 1, and the next tap opens RewardAdDialog.
     */
    fun showGameHelpMenu(key: HelpButtonKey) {
        val count = gameViewModel.gameHelpBtnsDatas[key]!!.value
        if (count != 0) {
            val simpleAnswers = gameViewModel.answerBtnsDatas.filter { it.value.value == AnswerState.SIMPLE }
            if (simpleAnswers.size <= 1) {
                (activity as? MainActivity)?.showGeneralDialog(
                    DlgGeneralType.DLG_GENERAL_DEFAULT,
                    getString(R.string.dlg_general_info),
                    getString(R.string.txt_question_has_one_answer),
                    getString(R.string.dlg_general_btn_ok),
                    null
                )
                return
            }
            mainViewModel.playSound(SoundEffect.USE_HELP)
            when (count) {
                2 -> {
                    applyHelp(key)
                    if (gameViewModel.currentLevelPosition >= 2) {
                        AdManager.showInterstitialNowOrOnNextRequestViaPage(mainViewModel)
                    } else {
                        mainViewModel.setFirstModeCount(mainViewModel.interstitialCountForFirstMode + 1)
                    }
                }
                1 -> RewardAdDialog.LAUNCHER.show(
                    mainViewModel,
                    activity as? MainActivity,
                    resources.getString(R.string.dlg_rewarded_ad_suggest_help_txt),
                    AdPlacement.HELP_BTNS,
                    key
                )
                else -> throw RuntimeException("Help count must not be different than 1,2. Please check this case")
            }
        }
    }

    /**
     * The first callback pauses the game when the ad runs. The second applies the help and reward
     * only when wasRewarded is true, and resumes the game either way. The third handles an ad that
     * was not shown: with network the help is applied anyway and an interstitial is shown, and the
     * first-mode counter rises if that interstitial also did not open. Without network only a
     * snackbar is shown.
     */
    fun requestRewardedHelp(key: HelpButtonKey) {
        AdManager.showRewardedAd(activity as? MainActivity, mainViewModel,
            {
                gameViewModel.pauseGame()
            },
            { wasRewarded: Boolean ->
                Log.d(AppConstants.gameLogTag, "Ad Rewarded = $wasRewarded")
                if (wasRewarded) {
                    applyHelp(key)
                    AdManager.applyReward(mainViewModel, 3)
                } else {
                    UiHelper.showSnackbar(
                        activity as? MainActivity,
                        getString(R.string.txt_message_ad_need_to_complete),
                        AppConstants.snackbarDurationLong
                    )
                }
                resumeGame()
            },
            {
                Log.i(AppConstants.gameLogTag, "onWasNotOppened activity from Game = " + activity + " ")
                if (UiHelper.isNetworkAvailable(activity)) {
                    applyHelp(key)

                    AdManager.showInterstitialWithCallback(mainViewModel) { action ->
                        if (action == AdAction.ACTION_WASNT_OPENED) {
                            mainViewModel.setFirstModeCount(mainViewModel.interstitialCountForFirstMode + 1)
                        }
                    }
                } else {
                    UiHelper.showSnackbar(
                        activity as? MainActivity,
                        getString(R.string.txt_message_ad_need_an_internet_connection) + " " + getString(
                            R.string.txt_fail_internet_connection
                        ),
                        AppConstants.snackbarDurationExtraLong
                    )
                }
            })
    }

    /**
     * Used only in test mode. The fixed correctAnswerIndexFor2Mode button is marked CORRECT.
     * For index 2, one button is also marked WRONG: with 4 existing buttons that is button 2, and
     * with 2 it is button 1.
     */
    fun applyAttemptHelp(clickedButtonIndex: Int) {
        gameViewModel.setAnswerBtnState(
            AppConstants.correctAnswerIndexFor2Mode,
            AnswerState.CORRECT
        )
        if (clickedButtonIndex == 2) {
            val filtreddAnswerBtns: MutableMap<Int, MutableLiveData<AnswerState>> =
                LinkedHashMap()
            for ((key, value) in gameViewModel.answerBtnsDatas) {
                if (value.value != AnswerState.GONE_ISNOT_EXIST) {
                    filtreddAnswerBtns[key] = value
                }
            }

            // Existing means any state other than GONE_ISNOT_EXIST. Three existing buttons also
            // choose index 2; one existing button chooses 1.
            val existingCount = filtreddAnswerBtns.keys.size
            val wrongButtonIndex =
                if (existingCount == 3 || existingCount == 4)
                    2
                else
                    1
            gameViewModel.setAnswerBtnState(
                wrongButtonIndex,
                AnswerState.WRONG
            )
        }
    }

    /**
     * Collects the SIMPLE buttons, shuffles their indexes and disables non-correct ones until the
     * quota is met. Four SIMPLE buttons disable two; fewer disable one. Example: SIMPLE 0 to 3,
     * correct 1, shuffled [3, 1, 0, 2] disables 3 and then 0.
     */
    fun applyFiftyFiftyHelp() {
        val simpleAnswerBtns: MutableMap<Int, MutableLiveData<AnswerState>> = LinkedHashMap()
        for ((key, value) in gameViewModel.answerBtnsDatas) {
            if (value.value == AnswerState.SIMPLE) simpleAnswerBtns[key] = value
        }
        Log.i(AppConstants.gameLogTag, "Simple Answers = " + simpleAnswerBtns.size)
        val keys = java.util.ArrayList(simpleAnswerBtns.keys)
        shuffleIds(keys)
        val countToChange = if (simpleAnswerBtns.size < 4) 1 else 2
        var changedCount = 0
        for (i in keys) {
            if (gameViewModel.correctAnswerBtnIndex != i && changedCount < countToChange) {
                Log.d(AppConstants.gameLogTag, "getAnswerBtnIndex  i = $i")
                gameViewModel.setAnswerBtnState(
                    i,
                    AnswerState.DISABLED
                )
                changedCount++
            }
        }
    }

    /**
     * Disables every existing button except the correct one, including buttons already DISABLED or
     * WRONG, which leaves only the correct answer usable.
     */
    fun applyEyeShowHelp() {
        val existingAnswerBtns: MutableMap<Int, MutableLiveData<AnswerState>> = LinkedHashMap()
        for ((key, value) in gameViewModel.answerBtnsDatas) {
            if (value.value != AnswerState.GONE_ISNOT_EXIST) existingAnswerBtns[key] = value
        }
        for (i in existingAnswerBtns.keys) {
            if (i != gameViewModel.correctAnswerBtnIndex) {
                gameViewModel.setAnswerBtnState(
                    i,
                    AnswerState.DISABLED
                )
            }
        }
    }

    /**
     * Passes the answer letter of the correct button to the dialog. The button and its letter must
     * both be non-null.
     */
    fun showGeniusDialog() {
        (activity as? MainActivity)?.showDialogFragment(
            GeniusDialogFragment.newInstance(
                getAnswerButton(gameViewModel.correctAnswerBtnIndex)!!.answerLetter!!
            ), "FRAG_DLG_GENIUS"
        )
    }

    /**
     * The map is created on first use. Ids whose lookup gave null are looked up again on every
     * call, because a null entry reads as missing. Before the view exists, or after it is gone,
     * this returns null and caches nothing.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    companion object {

        fun newInstance() = GameFragment()

        fun encryptedDbName() = "X9fQ2LmZ7tKc"

        fun getAssetUrl(fileName: String) =
            "file:///android_asset/${getImagePath(fileName)}"

        /**
         * Path relative to the assets folder, used by AssetImageProvider and by getAssetUrl.
         */
        fun getImagePath(fileName: String) = "imgs/$fileName"

        /**
         * Shuffles the list in place from the end, swapping each slot i with a random slot from 0
         * to i, and returns the same list. Example: [0, 2, 3] with draws 1 then 0 becomes [0, 3,
         * 2] and then [3, 0, 2].
         */
        fun shuffleIds(ids: ArrayList<Int>): ArrayList<Int> {
            val rnd = Random()
            for (i in ids.size - 1 downTo 1) {
                val index = rnd.nextInt(i + 1)
                val swapped = ids[index]
                ids[index] = ids[i]
                ids[i] = swapped
            }
            return ids
        }
    }

}
