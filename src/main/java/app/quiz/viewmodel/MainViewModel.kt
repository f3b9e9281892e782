/*
 * Holds app-wide state for the quiz screens. It opens the database and preferences, loads sound
 * effects and background music, sets up remote config, interstitial ads and Play Games sign-in,
 * and exposes LiveData for loading, screen, dialogs, player and stats. Player stats (CoinsInfo)
 * are read from preferences under the app id and player id, merged with the leaderboard score and
 * unlocked achievements from Play Games, changed by addPoints, and sent back by
 * pushAccomplishments, which then saves them locally. Anything that needs stats goes through
 * runWhenStatsReady, which loads the player first when gameStats is null. The MediaPlayer is
 * guarded by a lock on this view model because playback starts on a background thread.
 */
package app.quiz.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Achievement
import com.google.android.gms.games.Games
import com.google.android.gms.games.Player
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import app.support.AdConfig
import app.support.AdManager
import app.support.AppConstants
import app.support.AppConstants.SoundEffect
import app.support.Analytics
import app.support.AppDatabase
import app.support.ReadOnlySettingsMap
import app.support.MenuTab
import app.support.MailConfig
import app.support.DatabaseHelper
import app.support.UiHelper
import app.quiz.game.support.interstitialFreeStepsFirstMode
import app.quiz.game.viewmodel.event.Event
import app.quiz.game.viewmodel.event.DialogParams
import app.quiz.game.viewmodel.event.DialogContent
import com.prirovex.milyoncu.view.Screen
import com.prirovex.milyoncu.view.DialogFragment_GameResult
import app.quiz.game.model.CoinsInfo
import app.quiz.game.model.PlayerInfo
import app.quiz.game.model.AppInfo
import app.quiz.game.model.LevelPrize
import app.extensions.ViewUtils
import app.quiz.crypto.SimpleEncryptor
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.util.HashMap
import java.util.Properties
import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

/**
 * Everything opened in init (database helper, sound pool, media player) is released in onCleared
 * when the owning store clears this view model.
 */
class MainViewModel(
    application: Application
) : AndroidViewModel(application) {

    val app: Application
        get() = getApplication()

    val appPackageName: String
        get() = app.packageName


    /**
     * These four are assigned once in init; prefs must exist before the counters, flags and player
     * data are read from it.
     */
    val database: AppDatabase
    val prefs: SharedPreferences
    val remoteConfig: FirebaseRemoteConfig
    val databaseHelper: DatabaseHelper
    /**
     * Backing LiveData for currentPlayer; null until a player read succeeds, and again after
     * signOut.
     */
    val currentPlayerLive = MutableLiveData<Player?>()
    private val soundPool: SoundPool
    val analytics: FirebaseAnalytics
    /**
     * Maps each SoundEffect to the sample id returned by SoundPool.load in init; playSound looks
     * ids up here.
     */
    private val soundPoolMap = HashMap<Enum<SoundEffect>, Int>()
    /**
     * Restored from prefs in init and changed only through setFirstModeCount / setSecondModeCount,
     * which also persist the new value.
     */
    var interstitialCountForFirstMode = 0
        private set
    var interstitialCountForSecondMode = 0
        private set
    /**
     * Created on first access, which happens in init when the ad unit id is assigned.
     */
    val interstitialAd by lazy { InterstitialAd(application) }
    val loading = MutableLiveData<Boolean>()
    val screen = MutableLiveData< Screen>()
    val emailEvent = MutableLiveData<Event<DialogParams>>()

    /**
     * Read and written only inside synchronized(this), in startMusic, stopMusic and onCleared.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Read under the lock by the background thread in startMusic, so a change made through
     * updateMusicEnabled before that thread runs is seen.
     */
    var isMusicEnabled = true
        private set
    var isSoundEnabled = true
        private set

    /**
     * Used only by decryptSecret, which sendEmail calls to decode the MailConfig values.
     */
    private val encryptorSecretStrings = SimpleEncryptor.newInstance("ENCRYPTION_KEY_PLACEHOLDER")

    private val gameTypeDialog = MutableLiveData<Event<DialogContent>>()
    fun getGameTypeDialog() = gameTypeDialog

    /**
     * Wraps the dialog type and level index into one Event and sets it on the main thread.
     */
    fun showGameTypeDialog(dlgGameType: DialogFragment_GameResult.DlgType, levelIndex: Int) {
        gameTypeDialog.value = Event(DialogContent(dlgGameType, levelIndex))
    }

    /**
     * Null means no stats are loaded yet (or the player signed out); runWhenStatsReady treats null
     * as a cue to load the player first.
     */
    val gameStatsLive = MutableLiveData<CoinsInfo?>()

    /**
     * Built in init from the default games sign-in options; signOut uses it.
     */
    val signInClient: GoogleSignInClient

    /**
     * Three MenuTab objects, each handed this view model.
     */
    val tabs: List<MenuTab>

    var isTestMode = false

    init {
        database = AppDatabase.getInstance(application)
        // The preferences file is named after the package.
        prefs = application.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)
        databaseHelper = DatabaseHelper(application, this)
        // Must run before the loop below, which loads every sample into this pool.
        soundPool = UiHelper.createSoundPool(10)
        analytics = FirebaseAnalytics.getInstance(application)
        // On first run the counters start at 0 and both music and sound default to enabled.
        interstitialCountForFirstMode = prefs.getInt(AppConstants.keyInterstitialCountFirstMode, 0)
        interstitialCountForSecondMode = prefs.getInt(AppConstants.keyInterstitialCountSecondMode, 0)
        isMusicEnabled = prefs.getBoolean(AppConstants.keyMusicEnabled, true)
        isSoundEnabled = prefs.getBoolean(AppConstants.keySoundEnabled, true)
        Log.d(AppConstants.logTag, "Main, ViewModel: init MainViewModel")
        for (sound in SoundEffect.values()) {
            soundPoolMap[sound] = soundPool.load(application.applicationContext, sound.resId, 1)
        }
        remoteConfig = Firebase.remoteConfig
        // 43200 seconds is 12 hours; fetches within that window are served from the cache.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = 43200
        })
        // These defaults apply until a fetched value has been activated.
        remoteConfig.setDefaultsAsync(
            ReadOnlySettingsMap(
                application
            )
        )
        // The listener only logs; task.result is true when newly fetched values were activated. On
        // failure the getter reads from the defaults or from earlier activated values.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d(
                        AppConstants.logTag,
                        "Config params, Fetch and activate succeeded." +
                                " interstitial_free_steps First Mode  updated: " + updated + " val = " + remoteConfig.interstitialFreeStepsFirstMode()
                    )
                } else {
                    Log.d(
                        AppConstants.logTag,
                        "Config params Fetch failed. interstitial_free_steps First Mode from local = " + remoteConfig.interstitialFreeStepsFirstMode()
                    )
                }
            }

        MobileAds.initialize(
            application,
            application.getString(R.string.admob_app_id)
        )
        // The ad unit id must be set before AdManager asks for a load.
        interstitialAd.adUnitId = AdConfig.interstitialAdUnitId
        if (!interstitialAd.isLoaded)
            AdManager.loadInterstitial(this)

        tabs = listOf(MenuTab(this), MenuTab(this), MenuTab(this))

        // Initial UI state: not loading, showing the main screen.
        loading.value = false
        screen.value = Screen.MAIN

        signInClient = GoogleSignIn.getClient(
            application,
            GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build()
        )

        // Fills currentPlayer and gameStats from local data only when an account is already signed
        // in.
        loadPlayerData()
    }

    /**
     * gameStats is changed in place by its fields' update/restore calls; assigning the same object
     * again re-sets the LiveData value so observers are notified.
     */
    fun notifyStatsChanged() {
        gameStats = gameStats
    }

    /**
     * Releasing the media player under the lock keeps it from racing a startMusic thread that is
     * still creating one.
     */
    override fun onCleared() {
        super.onCleared()
        Log.d(AppConstants.logTag, "Main, ViewModel: onCleared MainViewModel")
        databaseHelper.closeDatabase()
        soundPool.release()
        synchronized(this) { mediaPlayer?.release() }
    }

    /**
     * Falls back to the local load, which does nothing unless a last signed-in account exists.
     */
    fun onNotConnected() {
        Log.d(AppConstants.logTagGames, "onDidnotConnected()")

        loadPlayerData()
    }

    /**
     * Playback is set up on a background thread. MediaPlayer.create returns null when the resource
     * cannot be prepared, and the ?. calls then do nothing. Music turned off before the thread
     * runs is not started.
     */
    fun startMusic() {
        if (isMusicEnabled) {
            AsyncTask.execute {
                try {
                    synchronized(this) {
                        if (!isMusicEnabled) return@execute
                        mediaPlayer = MediaPlayer.create(app, R.raw.background_7_hasan_mystical_ocean_puzzle_game)
                        mediaPlayer?.isLooping = true
                        mediaPlayer?.setVolume(0.5f, 0.5f)
                        mediaPlayer?.start()
                    }
                } catch (e: IllegalStateException) {
                    // A MediaPlayer state error is reported to Crashlytics and not rethrown, so
                    // the background thread ends quietly.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    /**
     * Status is 0 unless the error is an ApiException. The template keeps the braces literally:
     * message "x" with status 4 logs "{x} (status {4}). {e}.".
     */
    fun logServiceError(e: Exception, message: String) {
        var statusCode = 0
        if (e is ApiException) {
            statusCode = e.statusCode
        }
        Log.i(AppConstants.logTagGames, "{$message} (status {$statusCode}). {$e}.")
    }


    /**
     * Reads and writes the LiveData value directly; the setter uses setValue, so it must run on
     * the main thread, as the Play services listeners here do by default.
     */
    var gameStats: CoinsInfo?
        get() = gameStatsLive.value
        set(stats) {
            gameStatsLive.value = stats
        }

    var currentPlayer: Player?
        get() = currentPlayerLive.value
        set(value) {
            currentPlayerLive.value = value
        }

    /**
     * apply() writes the preference asynchronously; the field holds the new count at once.
     */
    fun setSecondModeCount(count: Int) {
        interstitialCountForSecondMode = count
        prefs.edit().putInt(AppConstants.keyInterstitialCountSecondMode, interstitialCountForSecondMode).apply()
        Log.d(AppConstants.logTag, "Set interstitialCountForSecondMode interstitial count = $interstitialCountForSecondMode")
    }

    fun setFirstModeCount(count: Int) {
        interstitialCountForFirstMode = count
        prefs.edit().putInt(AppConstants.keyInterstitialCountFirstMode, interstitialCountForFirstMode).apply()
        Log.d(AppConstants.logTag, "Set interstitialCountForFirstMode interstitial count = $interstitialCountForFirstMode")
    }

    /**
     * Only future playSound calls are affected; sounds already playing continue.
     */
    fun updateSoundEnabled(enabled: Boolean) {
        isSoundEnabled = enabled
        prefs.edit().putBoolean(AppConstants.keySoundEnabled, enabled).apply()
    }

    /**
     * Persists the flag, then starts or stops music to match it.
     */
    fun updateMusicEnabled(enabled: Boolean) {
        isMusicEnabled = enabled
        prefs.edit().putBoolean(AppConstants.keyMusicEnabled, enabled).apply()
        if (enabled) {
            startMusic()
        } else {
            stopMusic()
        }
    }

    /**
     * Fails with a NullPointerException on a null account. On a successful player read, it stores
     * the player id in prefs, loads local stats for that id, then asks the server for the
     * leaderboard score and the achievements and folds both into those stats. Values taken from
     * the server pass false where addPoints passes true.
     */
    private fun loadPlayerAndAchievements(account: GoogleSignInAccount?, onLoaded: () -> Unit = {}) {
        val achievementsClient = Games.getAchievementsClient(
            app,
            account!!
        )
        val leaderboardsClient = Games.getLeaderboardsClient(
            app,
            account
        )
        val playersClient = Games.getPlayersClient(
            app,
            account
        )
        val tasks = playersClient.currentPlayer
        tasks.addOnSuccessListener { player ->
            currentPlayer = player
            val playerId = player.playerId
            prefs.edit().putString(AppConstants.keyPlayerId, playerId).apply()
            gameStats = CoinsInfo.loadLocal(prefs, app.getString(R.string.app_id), playerId)
            Log.i(AppConstants.logTagGames, "Outbox = " + gameStats!!.toString() + "Player index = $playerId")


            run {
                // all-time span, public collection
                val task = leaderboardsClient.loadCurrentPlayerLeaderboardScore(
                    app.getString(R.string.leaderboard_leaderboard),
                    2,
                    0
                )
                // onLoaded runs once the score has arrived, or with the local score when the
                // read fails. If the player read fails, the action passed through
                // runWhenStatsReady is dropped, as there are no stats to add to.
                task.addOnSuccessListener { scoreTask ->
                    val leaderboard = scoreTask.get()
                    // Stays 0 when the player has no entry on the leaderboard yet.
                    var score: Long = 0
                    if (leaderboard != null) {
                        score = leaderboard.rawScore
                    }

                    gameStats!!.leaderboardScore.update(score, false)
                    // The score was written into gameStats in place, so observers need this
                    // explicit notify.
                    notifyStatsChanged()
                    Log.d(AppConstants.logTagGames, "LeaderBoard: $score")
                    onLoaded()

                }
                task.addOnFailureListener { e ->
                    logServiceError(
                        e,
                        "Play Game Services: There was a problem when reading Current Leaderboard data"
                    )
                    onLoaded()
                }

            }



            // true forces a reload from the server instead of the cached achievement list.
            achievementsClient.load(true)
                .addOnSuccessListener { accomplishmentTask ->
                    val accomplishmentBuffer = accomplishmentTask.get()
                    if (accomplishmentBuffer != null) {
                        for (accomplishment in accomplishmentBuffer) {
                            // Each unlocked threshold achievement restores its flag and also calls
                            // nonLosingPoints.update with that threshold, e.g. an unlocked 32000
                            // achievement calls update(32000, false).
                            if (accomplishment.achievementId == app.getString(R.string.achievement_starter) && accomplishment.state == Achievement.STATE_UNLOCKED) {
                                gameStats!!.starterAchievement.restore(true)
                            } else if (accomplishment.achievementId == app.getString(R.string.achievement_nonlosing_point_1000) && accomplishment.state == Achievement.STATE_UNLOCKED) {
                                gameStats!!.nonLosing1000Achievement.restore(true)
                                gameStats!!.nonLosingPoints.update(1000, false)
                            } else if (accomplishment.achievementId == app.getString(R.string.achievement_nonlosing_point_32000) && accomplishment.state == Achievement.STATE_UNLOCKED) {
                                gameStats!!.nonLosing32000Achievement.restore(true)
                                gameStats!!.nonLosingPoints.update(32000, false)
                            } else if (accomplishment.achievementId == app.getString(R.string.achievement_nonlosing_point_1000000) && accomplishment.state == Achievement.STATE_UNLOCKED) {
                                gameStats!!.nonLosing1000000Achievement.restore(true)
                                gameStats!!.nonLosingPoints.update(1000000, false)
                            } else if (accomplishment.achievementId == app.getString(R.string.achievement_hardworker_2) && accomplishment.currentSteps > 0) {
                                Log.i(
                                    AppConstants.logTag,
                                    "Result from acheivemnts 2 " + accomplishment.currentSteps
                                )
                                // Server steps replace the local count only when larger, e.g.
                                // server 12 and local 9 gives restore(12); server 5 and local 9
                                // keeps 9.
                                if (accomplishment.currentSteps > gameStats!!.hardWorkerAchievement.value
                                ) {
                                    gameStats!!.hardWorkerAchievement
                                        .restore(accomplishment.currentSteps)
                                }
                            }
                        }
                    }
                }


            Log.i(AppConstants.logTag, "Frag Start onCreate onConnect service")
        }
        // Only logs; gameStats and currentPlayer keep whatever they held before.
        tasks.addOnFailureListener { e ->
            logServiceError(
                e,
                "Play Game Services: There was a problem when connecting game services"
            )
        }
    }

    // Runs the action right away, or after the player's stats have been loaded
    private fun runWhenStatsReady(stats: CoinsInfo?, action: () -> Unit) {
        if (stats == null) {
            // Both callers return early when not signed in, so the last signed-in account is
            // expected to be present here.
            loadPlayerAndAchievements(GoogleSignIn.getLastSignedInAccount(app)) { action() }
        } else {
            action()
        }
    }

    /**
     * Lighter than loadPlayerAndAchievements: it sets the player and local stats only, without
     * reading the leaderboard or achievements or saving the player id to prefs.
     */
    fun loadPlayerData() {
        if (isSignedIn) {

            val account = GoogleSignIn.getLastSignedInAccount(
                app
            )!!

            val playersClient = Games.getPlayersClient(
                app,
                account
            )
            val playerTasks = playersClient.currentPlayer
            playerTasks.addOnSuccessListener { player ->
                currentPlayer = player
                val playerId = player.playerId
                gameStats =
                    CoinsInfo.loadLocal(prefs, app.getString(R.string.app_id), playerId)
                Log.i(AppConstants.logTagGames, "Outbox = " + gameStats!!.toString() + "Player index = $playerId")

            }
        }
    }

    /**
     * Player and stats are cleared only when sign-out succeeds; on failure both keep their values.
     */
    fun signOut() {
        Log.d(AppConstants.logTagGames, "signOut() called")

        if (!isSignedIn) {
            Log.w(AppConstants.logTagGames, "signOut() called, but was not signed in!")
            return
        }

        val signInTask = signInClient.signOut()
        signInTask.addOnSuccessListener {
            Log.d(AppConstants.logTagGames, "signOut successfully")
            gameStats = null
            currentPlayer = null
        }

        signInTask.addOnFailureListener { e ->
            Log.w(AppConstants.logTagGames, "signOut() failed", e)
        }
    }

    fun stopMusic() {
        try {
            synchronized(this) {
                // Only a player that is currently playing is stopped and released; a null or idle
                // player is left untouched.
                if (mediaPlayer?.isPlaying == true) {

                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                    mediaPlayer?.release()
                }
            }

        } catch (e: IllegalStateException) {
            Log.d(AppConstants.logTag, "mpMusic Player Excpetion: ", e)
        }

    }

    /**
     * Checked afresh on every access from the last signed-in account; nothing is cached.
     */
    val isSignedIn: Boolean
        get() = GoogleSignIn.getLastSignedInAccount(
            app
        ) != null


    /**
     * Builds a fixed player from resource strings and a bundled drawable.
     */
    fun createTestUser(): PlayerInfo {
        val res = getApplication<Application>().resources
        return PlayerInfo(
            res.getString(R.string.test_user_name),
            res.getString(R.string.test_user_points),
            ViewUtils.getDrawable(res, R.drawable.user_avatar_for_test, null)
        )
    }

    fun decryptSecret(secretString: String): String {
        return encryptorSecretStrings.decode(secretString)
    }

    fun sendEmail(subject: String, body: String) {
        // Below KitKat (API 19) nothing is sent and nothing is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return

        // The values are decoded and the body is built on the calling thread; only the SMTP work
        // runs on the AsyncTask thread.
        val from: String = decryptSecret(MailConfig.encryptedUser)
        val pass: String = decryptSecret(MailConfig.encryptedPassword)
        val to: String = decryptSecret(MailConfig.encryptedRecipient)
        val host: String = decryptSecret(MailConfig.encryptedHost)
        // The version and device lines are appended after the caller's text, e.g. body "Hi"
        // becomes "Hi\napp_version_name = ..." followed by code, API level and device info.
        val modifiedBody = body + "\napp_version_name = ${appInfo.versionName}" +
                "\napp_version_code = ${appInfo.versionCode}" +
                "\nandroid_api_level = ${appInfo.apiLevel}" +
                "\ndev_info = ${appInfo.deviceInfo}"
        // Port 587 is the SMTP submission port; the properties below require STARTTLS on it.
        val port = 587
        AsyncTask.execute {
            try {
                val properties = Properties()
                properties["mail.smtp.host"] = host
                properties["mail.smtp.port"] = port
                properties["mail.smtp.user"] = from
                properties["mail.smtp.pwd"] = pass
                properties["mail.smtp.starttls.enable"] = true
                properties["mail.smtp.starttls.required"] = true
                val session: Session = Session.getInstance(properties, null)
                // Debug output would print the SMTP login exchange
                session.debug = false
                val mimeMessage = MimeMessage(session)
                mimeMessage.setFrom(
                    InternetAddress(
                        from
                    )
                )
                mimeMessage.subject = subject
                mimeMessage.setText(modifiedBody)
                mimeMessage.setRecipient(
                    Message.RecipientType.TO,
                    InternetAddress(to)
                )
                val transport =
                    session.getTransport("smtp")
                // The finally block closes the transport even when connect or send throws; that
                // exception then reaches the outer catch.
                try {
                    transport.connect(host, port, from, pass)
                    transport.sendMessage(
                        mimeMessage,
                        mimeMessage.allRecipients
                    )
                } finally {
                    transport.close()
                }
                Log.d(AppConstants.logTag, "Email Message sent successfully")
            } catch (ex: Exception) {
                // A failed send is reported to Crashlytics and logged as an analytics event
                // carrying the full body; the caller is not told.
                FirebaseCrashlytics.getInstance().recordException(ex)
                Analytics.logEmailNotSent(analytics, modifiedBody)
                Log.d(
                    AppConstants.logTag,
                    "Email Message didn't send successfully. Check crashlitics NonFatal errors. $ex"
                )
                ex.printStackTrace()
            }
        }
    }

    /**
     * Posts the recipient as a one-shot dialog event for the UI to observe.
     */
    fun postEmailRequest(to: String) {
        emailEvent.value = Event(
            DialogParams(
                to
            )
        )
    }

    /**
     * Recomputed on every access. PackageInfoCompat gives the long version code on all API levels,
     * and device info joins maker, model and release with '#', e.g. "Maker#Model#11".
     */
    val appInfo: AppInfo
        get() {
            val info = app.packageManager
                .getPackageInfo(appPackageName, 0)
            return AppInfo(
                appPackageName,
                info.versionName,
                PackageInfoCompat.getLongVersionCode(info),
                Build.VERSION.SDK_INT,
                Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.RELEASE
            )
        }

    fun playSound(soundKey: Enum<SoundEffect>) {
        if (isSoundEnabled) {
            // The !! holds because init loaded every SoundEffect into the map; play uses full
            // volume on both channels, priority 1, no loop and normal rate.
            val soundId = soundPoolMap[soundKey]!!
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }

    fun addPoints(
        addedLevel: LevelPrize,
        multiplier: Int
    ) {
        // When not signed in, the points are not recorded anywhere.
        if (!isSignedIn) return

        // e.g. 500 points with multiplier 2 gives 1000, added to the leaderboard score and passed
        // to nonLosingPoints.
        val valueCalculated = addedLevel.points * multiplier
        Log.d(AppConstants.logTag, "Calculate and Push points valueCalculated = $valueCalculated")

        runWhenStatsReady(gameStats) {
            gameStats!!.leaderboardScore
                .update((gameStats!!.leaderboardScore.value) + valueCalculated, true)
            gameStats!!.nonLosingPoints
                .update(valueCalculated, true)

            if (!gameStats!!.starterAchievement.value) {
                gameStats!!.starterAchievement.set(true)
            }

            // The thresholds test the level prize, not the points: a prize of 50000 sets both the
            // 1000 and the 32000 flags on the same call.
            if (addedLevel.prize >= 7000 && !gameStats!!.nonLosing1000Achievement.value) {
                gameStats!!.nonLosing1000Achievement.set(true)
            }

            if (addedLevel.prize >= 50000 && !gameStats!!.nonLosing32000Achievement.value) {
                gameStats!!.nonLosing32000Achievement.set(true)
            }

            if (addedLevel.prize >= 1000000 && !gameStats!!.nonLosing1000000Achievement.value) {
                gameStats!!.nonLosing1000000Achievement.set(true)
            }

            //Incremental achievement
            gameStats!!.hardWorkerAchievement.increment()

            // Every call adds one hard-worker step and then pushes all unsynced values at once.
            pushAccomplishments()
        }
    }

    /**
     * Each unsynced value is sent and marked synced as soon as the request is issued, without
     * waiting for its result.
     */
    fun pushAccomplishments() {
        if (!isSignedIn) return

        Log.i(AppConstants.logTagGames, "pushAccomplishments called")

        runWhenStatsReady(gameStats) {
            if (!gameStats!!.leaderboardScore.isSynced) {
                val leaderboardsClient = Games.getLeaderboardsClient(app, GoogleSignIn.getLastSignedInAccount(app)!!)
                leaderboardsClient.submitScore(app.getString(R.string.leaderboard_leaderboard), gameStats!!.leaderboardScore.value)
                gameStats!!.leaderboardScore.markSynced()
            }
            val achievementsClient = Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)!!)
            if (!gameStats!!.starterAchievement.isSynced) {
                achievementsClient.unlock(app.getString(R.string.achievement_starter))
                gameStats!!.starterAchievement.markSynced()
            }

            if (!gameStats!!.nonLosing1000Achievement.isSynced) {
                achievementsClient.unlock(app.getString(R.string.achievement_nonlosing_point_1000))
                gameStats!!.nonLosing1000Achievement.markSynced()
            }

            if (!gameStats!!.nonLosing32000Achievement.isSynced) {
                achievementsClient.unlock(app.getString(R.string.achievement_nonlosing_point_32000))
                gameStats!!.nonLosing32000Achievement.markSynced()
            }

            if (!gameStats!!.nonLosing1000000Achievement.isSynced) {
                achievementsClient.unlock(app.getString(R.string.achievement_nonlosing_point_1000000))
                gameStats!!.nonLosing1000000Achievement.markSynced()
            }

            //Incremental
            if (!gameStats!!.hardWorkerAchievement.isSynced && gameStats!!.hardWorkerAchievement.value > 0) {
                achievementsClient.setSteps(app.getString(R.string.achievement_hardworker_1),
                gameStats!!.hardWorkerAchievement.value)
                achievementsClient.setSteps(app.getString(R.string.achievement_hardworker_2),
                  gameStats!!.hardWorkerAchievement.value)
                gameStats!!.hardWorkerAchievement.markSynced()
            }

            // currentPlayer is set before gameStats on both load paths, so it is present whenever
            // stats are.
            gameStats!!.saveLocal(prefs, app.getString(R.string.app_id), currentPlayer!!.playerId)
        }
    }

    /**
     * Unlike loadPlayerData, this path also reads the server leaderboard score and achievements.
     */
    fun onConnected(account: GoogleSignInAccount?) {
        Log.d(AppConstants.logTagGames, "onConnected(): connected to Google APIs")

        loadPlayerAndAchievements(account)

    }
}
