/*
 * Drives the sign-in and games features of the main activity through its UI under Robolectric.
 * Each test launches the activity, answers the sign-in request with a crafted result intent, then
 * inspects views, the view model and the games clients. The helpers idle the main looper for two
 * seconds after every launch and click, so posted work settles before assertions run. Scores and
 * achievements are read back through the same leaderboards and achievements clients, and a second
 * launch checks what is restored from them or from per-player preferences.
 */
package com.prirovex.milyoncu.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.quiz.game.model.CoinsInfo
import app.quiz.game.model.LevelPrize
import app.quiz.viewmodel.MainViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.Achievement
import com.google.android.gms.games.Games
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayGamesTest {

    @get:Rule
    val freshApp = FreshApp()

    /**
     * Runs every main-looper task due within two seconds of simulated time; the launch and click
     * helpers call it so their effects are visible on return.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * ViewModelProvider with the activity as owner returns the same instance the activity itself
     * uses, so the tests see its live state.
     */
    private val MainActivity.viewModel get() = ViewModelProvider(this).get(MainViewModel::class.java)

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Answers the sign-in screen that Join us opens with [result]. */
    private fun MainActivity.signIn(result: Intent) {
        click(R.id.btnJoinUs)
        // Taking the pending start also removes it from the shadow's queue, so later checks see
        // only newer starts.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(9001, request.requestCode)
        // receiveResult matches the request by its intent and delivers RESULT_OK with the given
        // extras to the activity's result handling.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
    }

    /**
     * A minimal account with id p1 and a display name; the saved-data test looks up local
     * preferences under this id.
     */
    private fun account() =
        Intent().putExtra(GoogleSignIn.EXTRA_ID, "p1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Имя")

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.openFromSheet(item: Int) {
        click(R.id.btnLeaderboard)
        // The item is clicked on the sheet's own view, which must exist already, so the
        // leaderboard click's idle has to come first.
        supportFragmentManager.findFragmentByTag("FRAG_DLG_ACH_LEADER")!!.requireView().findViewById<View>(item).performClick()
        idle()
    }

    /** The achievements the stand-in server holds as unlocked. */
    private fun MainActivity.unlocked(): Set<String> =
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!).load(true).result.get()!!
            .filter { it.state == Achievement.STATE_UNLOCKED }.map { it.achievementId }.toSet()

    @Test
    fun signInShowsPlayerCardWithAvatar() {
        val activity = launch()
        // An android.resource URI to a bundled drawable lets the avatar load without a network.
        val photo = "android.resource://${activity.packageName}/${R.drawable.user_avatar_for_test}"
        activity.signIn(account().putExtra(GoogleSignIn.EXTRA_PHOTO_URL, photo))

        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnJoinUs).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.perInfoView).visibility)
        assertEquals("Имя", activity.text(R.id.tvName))
        // A newly signed-in player starts with 0 points.
        assertEquals("0", activity.text(R.id.tvPoints))
        val avatar = activity.findViewById<ImageView>(R.id.ivImage)
        assertEquals(View.VISIBLE, avatar.visibility)
        assertNotNull(avatar.drawable)
    }

    @Test
    fun failedSignInShowsDialogUnlessCancelled() {
        val activity = launch()
        // An empty result intent is expected to show no general dialog.
        activity.signIn(Intent())
        assertNull(activity.supportFragmentManager.findFragmentByTag("FRAG_DLG_GENERAL"))

        // With status 7 in the result, the general dialog shows the other-error text and Join us
        // stays visible for another try.
        activity.signIn(Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 7))
        val dialog = activity.supportFragmentManager.findFragmentByTag("FRAG_DLG_GENERAL")!!.requireView()
        assertEquals(activity.getString(R.string.signin_other_error), dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnJoinUs).visibility)
    }

    @Test
    fun silentSignInOnResumeRestoresWhatTheServerHolds() {
        // Score 5000 and one achievement are written straight through the clients, bypassing the
        // app's game flow.
        val first = launch().apply { signIn(account()) }
        val player = GoogleSignIn.getLastSignedInAccount(first)!!
        Games.getLeaderboardsClient(first, player).submitScore(first.getString(R.string.leaderboard_leaderboard), 5000L)
        Games.getAchievementsClient(first, player).unlock(first.getString(R.string.achievement_nonlosing_point_32000))

        // The second launch gets no explicit sign-in, yet it must show 5000 points and mark the
        // achievement both set and synced.
        val next = launch()
        assertEquals("5000", next.text(R.id.tvPoints))
        val stats = next.viewModel.gameStats!!
        assertTrue(stats.nonLosing32000Achievement.value && stats.nonLosing32000Achievement.isSynced)
        // Unlocking only the 32000 achievement is expected to lift nonLosingPoints to 32000.
        assertEquals(32000, stats.nonLosingPoints.value)
    }

    @Test
    fun leaderboardsAndAchievementsOpenWhenSignedInAndOfferSignInWhenNot() {
        val activity = launch()
        // Signed out, the leaderboard item shows a not-available message whose first action starts
        // the sign-in intent.
        activity.openFromSheet(R.id.itemLeaderboard)
        assertEquals(activity.getString(R.string.leaderboards_not_available), activity.text(R.id.txtMessage1))
        activity.click(R.id.btnAction1)
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)

        activity.signIn(account())
        // Registering an activity for both games actions lets the package manager resolve them so
        // the app starts them; the package and class names are arbitrary.
        val games = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "games"; name = "Games" } }
        for (action in listOf("VIEW_LEADERBOARD_SCORES", "VIEW_ACHIEVEMENTS")) {
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent("com.google.android.gms.games.$action"), games)
        }
        activity.openFromSheet(R.id.itemLeaderboard)
        val board = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.intent.action)
        assertEquals(5001, board.requestCode)
        activity.openFromSheet(R.id.itemAcievements)
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun gameResultIsPushedSavedPerPlayerAndRestored() {
        val activity = launch()
        activity.signIn(account())
        // After this single result, local data for p1 must hold score 2000 with it and the starter
        // achievement synced, and the server must hold the same.
        activity.viewModel.addPoints(LevelPrize(5, 1000, 1000, "1 000", true), 2)

        val appId = activity.getString(R.string.app_id)
        val saved = CoinsInfo.loadLocal(activity.viewModel.prefs, appId, "p1")
        assertEquals(2000L, saved.leaderboardScore.value)
        assertTrue(saved.leaderboardScore.isSynced && saved.starterAchievement.isSynced)
        assertEquals(setOf(activity.getString(R.string.achievement_starter)), activity.unlocked())
        val board = Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)!!)
            .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_leaderboard), 2, 0).result.get()!!
        assertEquals(2000L, board.rawScore)

        // A fresh launch shows the 2000 restored for the signed-in player.
        assertEquals("2000", launch().text(R.id.tvPoints))
    }

    @Test
    fun prizeUnlocksTheAchievementsOfItsThresholds() {
        val activity = launch()
        activity.signIn(account())
        val expected = mutableSetOf(activity.getString(R.string.achievement_starter))
        // Prizes run in increasing order and the unlocked set is checked after each one: 6999 adds
        // nothing beyond starter, 7000 adds the 1000 achievement, and so on.
        for ((prize, achievement) in listOf(
            6999 to null,
            7000 to R.string.achievement_nonlosing_point_1000,
            50000 to R.string.achievement_nonlosing_point_32000,
            1000000 to R.string.achievement_nonlosing_point_1000000
        )) {
            activity.viewModel.addPoints(LevelPrize(1, 100, prize, "", false), 1)
            achievement?.let { expected += activity.getString(it) }
            assertEquals("prize $prize", expected, activity.unlocked())
        }
        // After the four addPoints calls in the loop, the incremental hard-worker achievement is
        // expected at exactly 4 steps, so adding or removing a call changes this count.
        val hardWorker = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)!!).load(true).result.get()!!
            .single { it.achievementId == activity.getString(R.string.achievement_hardworker_2) }
        assertEquals(4, hardWorker.currentSteps)
    }
}
