/*
 * Covers what surrounds a game: the remote-config readers, the banner, and leaving by the back key
 * with an interstitial in between. It also covers the update check that follows that interstitial,
 * and the notification channel with the greeting after a game. startScreen builds MainActivity and
 * advances the looper two seconds so the start screen is up. shows walks the view tree for a
 * visible TextView with a given text. The update test serves the latest version from a local
 * HttpServer, which tearDown stops while also resetting the static ad fill flag.
 */
package com.prirovex.milyoncu.view

import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.quiz.core.support.getGameScreenUiModeFromRemoteConfig
import app.quiz.game.support.interstitialCallMode
import app.quiz.game.support.interstitialFreeStepsFirstMode
import app.quiz.game.support.interstitialFreeStepsSecondMode
import app.quiz.viewmodel.MainViewModel
import app.support.GameScreenUiMode
import app.support.InterstitialMode
import app.support.MailLinkUtils
import app.support.ReadOnlySettingsMap
import app.support.buildPrivacyPolicyUrl
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsAndLeavingTest {

    @get:Rule
    val freshApp = FreshApp()

    private var server: HttpServer? = null

    @After
    fun tearDown() {
        MobileAds.testFill = false
        server?.stop(0)
    }

    /**
     * idleFor moves the looper clock forward and runs every task due within that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun startScreen(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(2000) }

    /**
     * isShown needs the view and all its ancestors visible, so a hidden layout hides every text
     * inside it.
     */
    private fun View.shows(text: String): Boolean = isShown &&
        (this is TextView && this.text.toString() == text ||
            this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) })

    @Test
    fun remoteConfigReadersServeTheDefaults() {
        val app = RuntimeEnvironment.getApplication()
        val config = MainViewModel(app).remoteConfig
        val defaults = ReadOnlySettingsMap(app)
        // Both sides go through toString, so only the printed value has to match, not the number
        // type.
        assertEquals(defaults["K_INTERSTITIAL_FREE_STEPS_FIRST_MODE"].toString(), config.interstitialFreeStepsFirstMode().toString())
        assertEquals(defaults["K_INTERSTITIAL_FREE_STEPS_SECOND_MODE"].toString(), config.interstitialFreeStepsSecondMode().toString())
        assertEquals(defaults["K_INTERSTITIAL_CALL_MODE"], config.interstitialCallMode().value)
        assertEquals(defaults["K_GAME_SCR_UI_MODE"], getGameScreenUiModeFromRemoteConfig(config).value)
        assertEquals(defaults["K_URL_PRIVACY_POLICY"], buildPrivacyPolicyUrl(config))
        assertEquals(defaults["K_DEVELOPER_MAIL_URL"], MailLinkUtils.buildEmailLink(config))
        assertEquals(defaults["K_ANDROID_APP_UPDATER_SERVICE_PATH"], MailLinkUtils.aauConfig(config))
        assertEquals(defaults["K_AD_NETWORK_PROVIDER"], MailLinkUtils.adManagerConfig(config)!!.value)

        // A value this build does not know falls back to the first mode.
        config.setDefaultsAsync(defaults + mapOf("K_INTERSTITIAL_CALL_MODE" to "x", "K_GAME_SCR_UI_MODE" to "x"))
        assertEquals(InterstitialMode.FIRST_MODE, config.interstitialCallMode())
        assertEquals(GameScreenUiMode.FIRST_MODE, getGameScreenUiModeFromRemoteConfig(config))
    }

    @Test
    fun bannerShowsInItsLayoutOnlyOnceLoaded() {
        // The banner is in its layout either way; the layout is visible only when an ad filled.
        for (fill in listOf(true, false)) {
            MobileAds.testFill = fill
            val activity = startScreen()
            activity.findViewById<View>(R.id.btnPlay).performClick()
            idle(1000)
            val lytAdmob = activity.findViewById<ViewGroup>(R.id.lytAdmob)
            assertTrue(lytAdmob.getChildAt(0) is AdView)
            assertEquals(fill, lytAdmob.isShown)
        }
    }

    @Test
    fun backOnStartScreenLeavesAfterTheInterstitial() {
        MobileAds.testFill = true
        val withAd = startScreen()
        // With an ad the activity finishes only after the interstitial is done on the looper;
        // without one it finishes at once.
        withAd.onBackPressed()
        assertFalse(withAd.isFinishing)
        idle(100)
        assertTrue(withAd.isFinishing)

        MobileAds.testFill = false
        val withoutAd = startScreen()
        withoutAd.onBackPressed()
        assertTrue(withoutAd.isFinishing)
    }

    @Test
    fun backOnSplashLeavesAtOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // After finishing on the splash, the start fragment is never added, even once the splash
        // time has passed.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
        idle(2000)
        assertNull(activity.supportFragmentManager.findFragmentByTag("FRAG_START"))
    }

    @Test
    fun updateCheckAfterInterstitialOpensStoreListingOnlyForNewerVersion() {
        var latest = ""
        val requests = mutableListOf<String>()
        // Port 0 lets the system pick a free port; each request is recorded and answered with the
        // current value of latest.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                requests += exchange.requestURI.path
                val body = latest.toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        MobileAds.testFill = true
        for (version in listOf("2", "1")) {
            latest = version
            val activity = startScreen()
            // init points the update check at the local server; the check runs after the back-key
            // interstitial.
            activity.aauController.init(activity, "http://127.0.0.1:${server!!.address.port}/latest-version")
            activity.onBackPressed()
            idle(100)
            // The check runs on threads named AauController; joining them, up to 5 seconds each,
            // and idling again lets any work they left for the main looper run.
            Thread.getAllStackTraces().keys.filter { it.name == "AauController" }.forEach { it.join(5000) }
            idle(100)
            // nextStartedActivity returns null when nothing was started, so the served version 1
            // must not open the store listing.
            val started = app.nextStartedActivity
            if (version == "2") assertEquals(Uri.parse("market://details?id=${activity.packageName}"), started.data)
            else assertNull(started)
        }
        assertEquals(listOf("/latest-version", "/latest-version"), requests)
    }

    @Test
    fun startCreatesChannelAndLeavingGamesGreetsEveryOtherTime() {
        val activity = startScreen()
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)))

        val greeting = activity.getString(R.string.txt_greeting_quest)
        // Each round plays, backs out to the exit dialog and ends the game with btnGD1, then
        // checks for the greeting and idles 5 seconds before the next round.
        val shown = (1..3).map {
            activity.findViewById<View>(R.id.btnPlay).performClick()
            idle(1000)
            activity.onBackPressed()
            idle(1000)
            activity.supportFragmentManager.findFragmentByTag("FRAG_DLG_GAME")!!
                .requireView().findViewById<View>(R.id.btnGD1).performClick()
            idle(1000)
            activity.window.decorView.shows(greeting).also { idle(5000) }
        }
        assertEquals(listOf(true, false, true), shown)
    }
}
