/*
 * Runs the quiz app's single screen: it starts with a splash fragment, swaps fragments in one
 * container, and shows the game-result, general, help and rate dialogs. It also sets up banner and
 * interstitial ads, in-app update checks and Play Games sign-in, all around one shared
 * MainViewModel. LiveData from the view model drives the banner layout and the game-dialog and
 * email events. Play Games screens and sign-in are started with startActivityForResult and come
 * back through onActivityResult, which reports the outcome to the view model. onCreate has to run
 * before the other lifecycle methods, because the ad view, ad manager and update controller it
 * builds are used later without checks.
 */
package com.prirovex.milyoncu.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.test.espresso.IdlingResource
import androidx.test.espresso.idling.CountingIdlingResource
import app.quiz.core.ads.AdManager
import app.quiz.core.ads.callback.ActivityCallback
import app.quiz.core.controller.update.AauController
import app.quiz.core.ext.LocaleContextWrapper
import app.extensions.hide
import app.extensions.show
import app.extensions.tint
import app.quiz.core.idling.GameIdlingResource
import app.quiz.core.log.MyLog
import app.quiz.core.support.ActivityInitializer
import app.support.AdConfig
import app.support.AppConstants
import app.support.MailLinkUtils
import app.support.UiHelper
import app.quiz.core.support.ViewModelBinder
import app.quiz.viewmodel.MainViewModel
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesActivityResultCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.activity_main.*
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class MainActivity : AppCompatActivity(), ActivityCallback {

    /**
     * Attaches the user id string to Crashlytics reports; onCreate calls it before any other
     * setup.
     */
    private fun setCrashlyticsUser() {
        FirebaseCrashlytics.getInstance().setUserId("Your User Id")
    }

    /**
     * viewModels scopes the view model to this activity, so it outlives configuration changes; its
     * isTestMode flag is still re-read from the intent on each onCreate.
     */
    private val viewModel by viewModels<MainViewModel>()

    // Only created in test mode
    private var idlingResources: Array<IdlingResource>? = null
    /**
     * Built in onCreate and added to lytAdmob; onResume, onPause and onDestroy use it without an
     * initialization check.
     */
    lateinit var adView: AdView
    /**
     * Set once in onCreate from AdManager.getInstance(). The private setter keeps other code from
     * replacing it. onBackPressed and onSaveInstanceState dereference it with !!.
     */
    var interstitialManager: AdManager? = null
        private set
    /**
     * Built in onCreate. onAdClosed asks it for an update check, so each closed interstitial
     * triggers one.
     */
    lateinit var aauController: AauController
    /**
     * Request code shared by the achievements, leaderboards and games-settings screens;
     * onActivityResult handles all three results under this one value.
     */
    private val unusedRequestCode = 5001

    /**
     * The three getters read fixed slots of idlingResources: 0 splash, 1 counting, 2 game,
     * matching the order in which onCreate builds the array. Outside test mode the array is null
     * and each getter returns null. The as? cast also yields null if a slot holds another type.
     */
    val gameIdlingResource: GameIdlingResource?
        get() = idlingResources?.get(2) as? GameIdlingResource

    val countingIdlingResource: CountingIdlingResource?
        get() = idlingResources?.get(1) as? CountingIdlingResource

    val splashIdlingResource: GameIdlingResource?
        get() = idlingResources?.get(0) as? GameIdlingResource
    /**
     * Request code for the sign-in intent started by startSignIn; onActivityResult reads a
     * signed-in account only for this code.
     */
    private val signInRequestCode = 9001

    /**
     * When signed in, it fetches the achievements intent asynchronously and launches it if some
     * activity can handle it; otherwise it shows a snackbar. A failed fetch is logged through the
     * view model and reported in a general dialog. When not signed in, it offers a snackbar whose
     * action starts interactive sign-in.
     */
    fun openAchievements() {
        if (viewModel.isSignedIn) {
            // The !! relies on isSignedIn meaning a last signed-in account exists; otherwise
            // this throws NullPointerException.
            val account = GoogleSignIn.getLastSignedInAccount(this)!!
            val task = Games.getAchievementsClient(this, account).achievementsIntent

            task.addOnSuccessListener { intent ->
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, unusedRequestCode)
                } else {
                    UiHelper.showSnackbar(this, "${getString(R.string.game_service_exception)} ${getString(R.string.game_service_check_if_you_have_play_store)}", AppConstants.GAME_SERVICE_MSG_DURATION)
                }
            }

            task.addOnFailureListener {
                viewModel.logServiceError(it, "Play Game Services: There was a problem when opening achievemnts")
                showGeneralDialog(DlgGeneralType.DLG_GENERAL_DEFAULT,
                        title = resources.getString(R.string.dlg_general_error),
                        content = getString(R.string.game_service_exception) + getString(R.string.txt_fail_internet_connection),
                        btn1Txt = getString(R.string.dlg_general_btn_ok),
                        btn2Txt = null)
            }
        } else {
            UiHelper.showSnackbarWithAction(this, getString(R.string.achievements_not_available), AppConstants.SIGN_IN_MSG_DURATION, getString(R.string.txt_sign_in)) {
                startSignIn()
            }
        }
    }

    /**
     * Runs on each onResume. The listener is bound to this activity, so it is dropped if the
     * activity stops before the task completes. Success passes the account to
     * viewModel.onConnected and failure calls onNotConnected, the same two outcomes
     * onActivityResult reports for interactive sign-in.
     */
    private fun signInSilently() {
        Log.d(AppConstants.GAME_SERVICES_LOG_TAG, "signInSilently()")

        viewModel.signInClient.silentSignIn().addOnCompleteListener(this, OnCompleteListener<GoogleSignInAccount> { task ->
            if (task.isSuccessful) {
                Log.d(AppConstants.GAME_SERVICES_LOG_TAG, "signInSilently(): success")
                viewModel.onConnected(task.result)
            } else {
                Log.d(AppConstants.GAME_SERVICES_LOG_TAG, "signInSilently(): failure", task.exception)
                viewModel.onNotConnected()
            }
        })
    }


    /**
     * Only reads the pref and never sets it, so the help dialog opens on every call until some
     * other code stores true under that key.
     */
    fun showHelpInfoIfNeeded() {
        val wasOpened = viewModel.prefs.getBoolean(AppConstants.PREF_KEY_HELP_INFO_DLG_WAS_OPENED, false)
        Log.d(AppConstants.LOG_TAG, "PREF_KEY_HELP_INFO_DLG_WAS_OPENED = $wasOpened")
        if (wasOpened) return
        showHelpInfoDialog()
    }

    /**
     * Same flow as openAchievements, but for the leaderboard whose id comes from the
     * leaderboard_leaderboard string resource. The !! below rests on the same isSignedIn
     * assumption.
     */
    fun openLeaderboards() {
        if (viewModel.isSignedIn) {
            val account = GoogleSignIn.getLastSignedInAccount(this)!!
            val task = Games.getLeaderboardsClient(this, account).getLeaderboardIntent(getString(R.string.leaderboard_leaderboard))
            task.addOnSuccessListener { intent ->
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, unusedRequestCode)
                } else {
                    UiHelper.showSnackbar(this, "${getString(R.string.game_service_exception)} ${getString(R.string.game_service_check_if_you_have_play_store)}", AppConstants.GAME_SERVICE_MSG_DURATION)
                }
            }

            task.addOnFailureListener {
                viewModel.logServiceError(it, "Play Game Services: There was a problem when opening leaderbard")
                showGeneralDialog(DlgGeneralType.DLG_GENERAL_DEFAULT,
                        title = resources.getString(R.string.dlg_general_error),
                        content = getString(R.string.game_service_exception) + getString(R.string.txt_fail_internet_connection),
                        btn1Txt = getString(R.string.dlg_general_btn_ok),
                        btn2Txt = null)
            }
        } else {
            UiHelper.showSnackbarWithAction(this, getString(R.string.leaderboards_not_available), AppConstants.SIGN_IN_MSG_DURATION, getString(R.string.txt_sign_in)) {
                startSignIn()
            }
        }
    }

    /**
     * Opens the Play Games settings screen with the same sign-in check and failure dialog as the
     * other two methods. When not signed in, the snackbar reuses the leaderboards-not-available
     * text.
     */
    fun openGamesSettings() {
        if (viewModel.isSignedIn) {
            val account = GoogleSignIn.getLastSignedInAccount(this)!!
            val task = Games.getGamesClient(this, account).settingsIntent

            task.addOnSuccessListener { intent ->
                startActivityForResult(intent, unusedRequestCode)
            }

            task.addOnFailureListener {
                viewModel.logServiceError(it, "Play Game Services: There was a problem when opening leaderbard")
                showGeneralDialog(DlgGeneralType.DLG_GENERAL_DEFAULT,
                        title = resources.getString(R.string.dlg_general_error),
                        content = getString(R.string.game_service_exception) + getString(R.string.txt_fail_internet_connection),
                        btn1Txt = getString(R.string.dlg_general_btn_ok),
                        btn2Txt = null)
            }
        } else {
            UiHelper.showSnackbarWithAction(this, getString(R.string.leaderboards_not_available), AppConstants.SIGN_IN_MSG_DURATION, getString(R.string.txt_sign_in)) {
                startSignIn()
            }
        }
    }

    /**
     * This method and showRateDialog both go through showDialogFragment, so a visible dialog under
     * the same tag is dismissed before a new instance is added.
     */
    fun showHelpInfoDialog() {
        showDialogFragment(HelpInfoDialogFragment.newInstance(), "FRAG_DLG_HELP_INFO")
    }

    fun showRateDialog() {
        showDialogFragment(RateDialogFragment.newInstance(), "FRAG_DLG_RATE")
    }

    /**
     * ActivityCallback hook that finishes the activity. A back press while StartFragment is
     * visible hands off to the interstitial manager and returns without calling super, so that
     * press alone does not finish the activity.
     */
    override fun closeActivity() {
        finish()
    }

    /**
     * Wraps the base context before the activity reads any resource, so every getString here
     * resolves in the locale chosen by LocaleContextWrapper.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base))
    }

    /**
     * Routes results by request code. For sign-in, getResult with ApiException::class throws on
     * failure, which sets the state to not connected. An exception message starting with "12501:"
     * is only logged; any other message opens the sign-in error dialog. Results under any other
     * request code are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(AppConstants.LOG_TAG, "Request Code = $requestCode")
        Log.i(AppConstants.LOG_TAG, "Request Code Result code= $resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                viewModel.onConnected(account)
            } catch (apiException: ApiException) {
                val message = apiException.message
                viewModel.onNotConnected()
                if (message?.trim()?.startsWith("12501:") == true) {
                    Log.d(AppConstants.GAME_SERVICES_LOG_TAG, "Something went wrong when logging in. Message:$message")
                } else {
                    showGeneralDialog(DlgGeneralType.DLG_GENERAL_DEFAULT,
                            title = resources.getString(R.string.dlg_general_error),
                            content = getString(R.string.signin_other_error),
                            btn1Txt = getString(R.string.dlg_general_btn_ok),
                            btn2Txt = null)
                    Log.d(AppConstants.GAME_SERVICES_LOG_TAG, "There is problem when sign in with Google. Please try again later. /nMessage: $message")
                }
            }
        } else if (requestCode == unusedRequestCode) {
            // Achievements, leaderboards and settings all return under this one request code. A
            // reconnect-required result lets the view model drop its sign-in state; any other
            // result goes to loadPlayerData.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                Log.i(AppConstants.GAME_SERVICES_LOG_TAG, "Inside RC_UNUSED ")
                viewModel.signOut()
            } else {
                viewModel.loadPlayerData()
            }
        }
        Log.i(AppConstants.LOG_TAG, "On Activity result called requestCode = $requestCode, resultCode = $resultCode")
    }

    /**
     * Launches interactive sign-in from the view model's client; the outcome arrives in
     * onActivityResult under signInRequestCode. The sign-in action on the snackbars in the Games
     * methods leads here.
     */
    fun startSignIn() {
        startActivityForResult(viewModel.signInClient.signInIntent, signInRequestCode)
    }

    override fun onAdShown() {

    }

    /**
     * The update check runs once the interstitial has closed, not while the ad is on screen.
     */
    override fun onAdClosed() {
        aauController.checkForUpdate()
    }

    /**
     * Walks the fragments in the manager's order and acts on the first visible match.
     * StartFragment shows an interstitial and consumes the press. GameFragment consumes it through
     * handleBackKey, but only while no game-result dialog is showing; otherwise that case falls
     * through. If no case consumes the press, the default back handling runs.
     */
    override fun onBackPressed() {
        Log.i(AppConstants.LOG_TAG, "Main back called")
        val fragments = supportFragmentManager.fragments
        Log.i(AppConstants.LOG_TAG, "Fragment size = " + fragments.size)
        for (i in fragments.indices) {
            val fragment = fragments[i]
            if (fragment == null) {
                Log.i(AppConstants.LOG_TAG, "frag $fragment")
                continue
            }

            Log.i(AppConstants.LOG_TAG, "frag " + i + " = " + fragments[i].tag + "  isvisible = " + fragments[i].isVisible)
            if (fragment.isVisible) {
                if (fragment is StartFragment) {
                    Log.i(AppConstants.LOG_TAG, "Current frag is Start fragment")
                    interstitialManager!!.showInterstitial(this, true, false)
                    return
                }

                if (fragment is GameFragment) {
                    Log.i(AppConstants.LOG_TAG, "Current frag is Game fragment")
                    val frDlgGame = supportFragmentManager.findFragmentByTag("FRAG_DLG_GAME")
                    Log.i(AppConstants.LOG_TAG, "Current frag is Game fragment frDlgGame = $frDlgGame isHidden = ${frDlgGame?.isHidden}")
                    // Looks up the dialog by the same tag showGameDialog uses. While that dialog
                    // is visible, this case is skipped and the loop moves on.
                    if (frDlgGame == null || frDlgGame.isHidden) {
                        Log.i(AppConstants.LOG_TAG, "Current frag is Game fragment 2")
                        fragment.handleBackKey()
                        return
                    }
                }
            }
        }

        super.onBackPressed()
    }

    /**
     * Order matters here. isTestMode must be set before any fragment transaction so the helpers
     * pick the right animations. setContentView must come before lytAdmob is touched. The splash
     * fragment is added only on a fresh start, because after recreation the fragment manager
     * restores it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(AppConstants.LOG_TAG, "----Main act on create called.")

        setCrashlyticsUser()

        // The "isTestMode" extra sets the test mode. When it is true, idling resources exist
        // and the dialog and fragment transactions use no animations.
        viewModel.isTestMode = intent.getBooleanExtra("isTestMode", false)
        if (viewModel.isTestMode) {
            // The slot order here fixes the indices that the three idling getters read.
            idlingResources = arrayOf(GameIdlingResource("Splash Idling Resource"), CountingIdlingResource("General Idling Resource"), GameIdlingResource("Game Idling Resource"))
        }

        Log.d(AppConstants.LOG_TAG, "Last signed user id from Game Service = ${viewModel.prefs.getString(AppConstants.PREF_KEY_LAST_SIGNED_USER_ID, null)}")
        Log.d(AppConstants.LOG_TAG, "Last signed user Score Rate = ${viewModel.prefs.getLong(AppConstants.PREF_KEY_LAST_SIGNED_USER_SCORE_RATE, 0)}")

        setContentView(R.layout.activity_main)

        // Starting from false means the observer below hides the banner layout until the view
        // model reports loading as true.
        viewModel.loading.value = false

        viewModel.loading.observe(this, Observer { loading ->
            if (loading) lytAdmob.show() else lytAdmob.hide()
        })

        viewModel.screen.observe(this, Observer {
            when (it) {
                Screen.GAME -> lytAdmob.background.tint(resources, R.color.colors_surface_main)
                else -> lytAdmob.background.tint(resources, R.color.colors_surface_main)
            }
        })

        // Only a non-null result of getContentIfNotHandled opens the game dialog; the same pattern
        // gates the email event below. No target fragment is passed here, so the dialog's target
        // is null.
        viewModel.getGameTypeDialog().observe(this, Observer {
            it.getContentIfNotHandled()?.let { showGameDialog(it.dlgType, it.levelIndex) }
        })

        viewModel.emailEvent.observe(this, Observer {
            it.getContentIfNotHandled()?.let { sendEmail(it.email) }
        })

        if (savedInstanceState == null) {
            // Marks the splash idling resource busy before the splash fragment goes in. Outside
            // test mode the resource is null, so the call is skipped.
            splashIdlingResource?.setIdleState(false)
            supportFragmentManager.commit { add(R.id.container, SplashFragment.newInstance(), "FRAG_SPLASH") }
        }

        // The ad manager receives savedInstanceState here and writes into outState in
        // onSaveInstanceState. Its config and the update controller's config are both built from
        // the view model's remote config.
        interstitialManager = AdManager.getInstance()
        interstitialManager!!.init(this, savedInstanceState, MailLinkUtils.adManagerConfig(viewModel.remoteConfig), AdConfig.INTERSTITIAL_AD_UNIT_ID, AdConfig.AD_APP_ID)
        aauController = AauController()
        aauController.init(this, MailLinkUtils.aauConfig(viewModel.remoteConfig))

        // The banner is created in code and added to lytAdmob, which exists only after
        // setContentView. Its visibility follows the loading observer above.
        adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = AdConfig.BANNER_AD_UNIT_ID
        lytAdmob.addView(adView)

        ViewModelBinder.bind(this, viewModel)
        MyLog.d(this, "Just print signature", false)

        // Notification channels exist only from API 26 (O). Creating one with an id that already
        // exists does not add a second channel, so this can run on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.default_notification_channel_name)
            val description = getString(R.string.default_notification_channel_description)
            // Create the channel
            val channel = NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    name,
                    NotificationManager.IMPORTANCE_HIGH)
            channel.description = description
            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        ActivityInitializer.init(this)
    }


    /**
     * Inflates the start menu; returning true makes it shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.start, menu)
        return true
    }

    /**
     * Destroys the banner before super. adView is set in onCreate, so this method relies on
     * onCreate having run.
     */
    override fun onDestroy() {
        Log.i(AppConstants.LOG_TAG, "----Main act on destroy called")
        adView.destroy()
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        Log.i(AppConstants.LOG_TAG, "----Main act on onDetachedFromWindow called")
        super.onDetachedFromWindow()
    }

    /**
     * Music is stopped here and again in onStop, and restarted in onResume, so a pause without a
     * stop still silences it.
     */
    override fun onPause() {
        adView.pause()
        viewModel.stopMusic()
        Log.i(AppConstants.LOG_TAG, "-----Main act on pause called")
        super.onPause()
    }


    /**
     * Each resume retries silent sign-in. The view model's connection state is therefore refreshed
     * whenever the activity returns to the foreground, including after the sign-in or Games
     * screens close.
     */
    override fun onResume() {
        super.onResume()
        viewModel.startMusic()
        adView.resume()
        signInSilently()
        Log.i(AppConstants.LOG_TAG, "-----Main act on resume called")
    }

    /**
     * Saves the ad manager's state after the framework's own state. The !! depends on onCreate
     * having set interstitialManager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        interstitialManager!!.saveState(outState)
    }

    override fun onStop() {
        viewModel.stopMusic()
        Log.i(AppConstants.LOG_TAG, "----Main act on stop called")
        super.onStop()
    }

    /**
     * Opens this package's store page through a market: URI. If no app can handle it, the
     * exception is only logged and the user sees nothing.
     */
    fun openStoreListing() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Log.d(AppConstants.LOG_TAG, e.message ?: "")
        }

    }

    private fun sendEmail(email: String) {
        val shortVersion = viewModel.appInfo.versionName.split(".").take(3).joinToString(".")
        // trimIndent removes the indentation shared by the body's non-blank lines. That leaves the
        // unicodeToString line, the blank lines, then the Info line.
        val uriText = """
            ${UiHelper.unicodeToString(9997)} 
            
${'\n'}
            Info:#$shortVersion#${viewModel.appInfo.deviceInfo}#api${viewModel.appInfo.apiLevel}#${viewModel.appInfo.language}#
            """.trimIndent()

        val mailto = "mailto:"

        // ACTION_SENDTO with a mailto: URI limits the target apps to those that handle that
        // scheme.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.txt_write_to_us))
        emailIntent.putExtra(Intent.EXTRA_TEXT, uriText)
        emailIntent.data = Uri.parse(mailto)

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            // cannot send email for some reason
            UiHelper.showSnackbar(this, getString(R.string.txt_there_is_not_any_installed_email_client), AppConstants.EMAIL_MSG_DURATION)
        }
    }


    /**
     * Replaces the container's content and pushes the change onto the back stack, so a back press
     * returns to the previous fragment. Test mode sets zero animations. If commit throws
     * IllegalStateException, for example after onSaveInstanceState, the error goes to Crashlytics.
     * A fresh transaction is then committed with commitAllowingStateLoss, whose change can be lost
     * if the activity is later restored from saved state.
     */
    fun replaceFragment(
            frameId: Int, fragment: Fragment, fragmentTag: String,
            enter: Int, exit: Int,
            popEnter: Int, popExit: Int) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (viewModel.isTestMode) fragmentTransaction.setCustomAnimations(0, 0)
        else fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit)

        fragmentTransaction.replace(frameId, fragment, fragmentTag)
        fragmentTransaction.addToBackStack(null)
        try {
            fragmentTransaction.commit()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.d(AppConstants.LOG_TAG, "Replce Frag exception", e)
            // A new transaction is needed because a FragmentTransaction can be committed only
            // once.
            val fragmentTransaction2 = fragmentManager.beginTransaction()
            if (viewModel.isTestMode) fragmentTransaction2.setCustomAnimations(0, 0)
            else fragmentTransaction2.setCustomAnimations(enter, exit, popEnter, popExit)

            fragmentTransaction2.replace(frameId, fragment, fragmentTag)
            fragmentTransaction2.addToBackStack(null)
            fragmentTransaction2.commitAllowingStateLoss()
        }

    }


    /**
     * Shows at most one game-result dialog: a visible dialog under FRAG_DLG_GAME is dismissed
     * first, and onBackPressed checks the same tag. Nothing happens while the activity is
     * finishing. fragment becomes the dialog's target and may be null.
     */
    private fun showGameDialog(
            dlgType: DialogFragment_GameResult.DlgType,
            levelIndex: Int,
            fragment: Fragment? = null
    ) {
        if (isFinishing)
            return

        val frDlgFrag = supportFragmentManager.findFragmentByTag("FRAG_DLG_GAME")
        if (frDlgFrag != null && !frDlgFrag.isHidden) {
            Log.i(AppConstants.LOG_TAG, "Dlg Game  dissmesd")
            (frDlgFrag as DialogFragment).dismissAllowingStateLoss()
        }

        val dialog = DialogFragment_GameResult.newInstance(levelIndex, dlgType)
        dialog.setTargetFragment(fragment, 0)
        val transaction = supportFragmentManager.beginTransaction()
        if (viewModel.isTestMode) transaction.setCustomAnimations(0, 0)
        transaction.add(dialog, "FRAG_DLG_GAME")
        // Same commit-then-fallback pattern as replaceFragment, with a new transaction for the
        // retry.
        try {
            transaction.commit()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            val transaction2 = supportFragmentManager.beginTransaction()
            transaction2.add(dialog, "FRAG_DLG_GAME")
            if (viewModel.isTestMode) transaction2.setCustomAnimations(0, 0)
            transaction2.commitAllowingStateLoss()
        }

    }

    /**
     * Opens a general dialog with one or two buttons; every caller in this class passes a null
     * btn2Txt. A visible dialog under FRAG_DLG_GENERAL is dismissed first, and the cast assumes
     * only GeneralDialogFragment uses that tag. Committing with state loss lets error dialogs from
     * async task callbacks open even after state is saved, but such a dialog does not survive
     * recreation.
     */
    fun showGeneralDialog(dlgGeneralType: DlgGeneralType,
                          title: String,
                          content: String,
                          btn1Txt: String, btn2Txt: String?, fragment: Fragment? = null) {
        if (isFinishing)
            return

        val dlgFrag = supportFragmentManager.findFragmentByTag("FRAG_DLG_GENERAL")
        if (dlgFrag != null && !dlgFrag.isHidden) {
            Log.i(AppConstants.LOG_TAG, "Dlg General  dissmesd")
            (dlgFrag as GeneralDialogFragment).dismissAllowingStateLoss()
        }
        val transaction = supportFragmentManager.beginTransaction()
        val dialog = GeneralDialogFragment.newInstance(title, content, btn1Txt, btn2Txt, dlgGeneralType).apply { setTargetFragment(fragment, 0) }
        transaction.add(dialog, "FRAG_DLG_GENERAL")
        if (viewModel.isTestMode) transaction.setCustomAnimations(0, 0)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Generic path for the help and rate dialogs. It dismisses a visible fragment under fragTag,
     * then adds frag without a container under that tag. The cast expects whatever holds fragTag
     * to be a DialogFragment.
     */
    fun showDialogFragment(frag: Fragment, fragTag: String) {
        if (isFinishing)
            return

        val dlgForMilyoncu = supportFragmentManager.findFragmentByTag(fragTag)
        if (dlgForMilyoncu != null && !dlgForMilyoncu.isHidden) {
            Log.i(AppConstants.LOG_TAG, "showDlgForMilyoncu  dissmesd")
            (dlgForMilyoncu as DialogFragment).dismissAllowingStateLoss()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(frag, fragTag)
        if (viewModel.isTestMode) transaction.setCustomAnimations(0, 0)
        transaction.commitAllowingStateLoss()
    }


    /**
     * Rate-dialog counter that stops for good once PREF_KEY_RATE_DLG_ACTION_ACTED is true.
     * Starting from 0, the first three calls raise the counter to 3. The fourth call shows the
     * dialog if active and online, and resets the counter to 4. From 4, ten calls reach 14, and
     * the next eligible call shows the dialog again, so later prompts come every eleventh call. If
     * active is false or there is no network at 3 or at 14 and above, the counter stays put and
     * the next call tries again.
     */
    fun maybeRequestRating(active: Boolean) {
        Log.d(AppConstants.LOG_TAG, "PREF_KEY_RATE_DLG_ACTION_ACTED = ${viewModel.prefs.getBoolean(AppConstants.PREF_KEY_RATE_DLG_ACTION_ACTED, false)}")
        if (viewModel.prefs.getBoolean(AppConstants.PREF_KEY_RATE_DLG_ACTION_ACTED, false)) return

        var rateRequestNumber = viewModel.prefs.getInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 0)
        Log.d(AppConstants.LOG_TAG, "Read PREF_KEY_RATE_REQUEST_NUMBER = $rateRequestNumber")

        // show dlg on the 3rd request and from the 14th on
        if (rateRequestNumber == 3 || rateRequestNumber >= 14) {
            if (active && UiHelper.isNetworkAvailable(this)) {
                viewModel.prefs.edit().putInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 4).apply()
                showRateDialog()
            }
        } else {
            viewModel.prefs.edit().putInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, ++rateRequestNumber).apply()
        }

        Log.d(AppConstants.LOG_TAG, "After request PREF_KEY_RATE_REQUEST_NUMBER = ${viewModel.prefs.getInt(AppConstants.PREF_KEY_RATE_REQUEST_NUMBER, 0)}")
    }

    /**
     * Opens a chooser to share plain text, with the app name as subject and a localized chooser
     * title.
     */
    fun shareText(text: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name)
        )
        startActivity(
                Intent.createChooser(
                        shareIntent,
                        resources.getString(R.string.cmnd_verb_txt_share)
                )
        )
    }

}
