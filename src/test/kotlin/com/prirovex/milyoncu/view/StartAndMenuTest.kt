/*
 * Drives the start screen and the sheets its buttons open, under Robolectric. Each test launches
 * the main activity, clicks buttons or sheet items, idles the main looper for two seconds, and
 * then checks fragments by tag, view visibility, started intents, the view model or media player
 * state. Sign-in is faked by answering the Join us request with a result intent carrying an
 * account. Where a test launches a second activity, it checks what is kept across starts, such as
 * the sound switches.
 */
package com.prirovex.milyoncu.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.quiz.viewmodel.MainViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaPlayer
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndMenuTest {

    @get:Rule
    val freshApp = FreshApp()

    /**
     * Runs every main-looper task due within two seconds of simulated time, so sheet dismissals
     * and the actions posted after them have finished.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Returns null when no fragment carries the tag, which the tests use to check that a sheet has
     * closed.
     */
    private fun MainActivity.frag(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    /** Taps an item of the sheet under [tag]; the sheet acts once it is dismissed. */
    private fun MainActivity.tapInSheet(tag: String, id: Int) {
        frag(tag)!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.signIn() {
        click(R.id.btnJoinUs)
        // Takes and removes the pending sign-in start, then answers it with an account for p1.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ID, "p1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Имя"))
        idle()
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The intent a chooser started last wraps. */
    private fun MainActivity.chosen(): Intent {
        // Consumes the next started activity, which must be a chooser; the wrapped share or mail
        // intent is returned for checking.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun startButtonsOpenTheirSheets() {
        val activity = launch()
        // Each click is checked by tag and fragment type before the next button is pressed.
        activity.click(R.id.btnLike)
        assertTrue(activity.frag("FRAG_DLG_LIKE") is SocialLinksSheet)
        activity.click(R.id.btnSound)
        assertTrue(activity.frag("FRAG_DLG_SOUND") is SoundBDrawerFragment)
        activity.click(R.id.btnLeaderboard)
        assertTrue(activity.frag("FRAG_DLG_ACH_LEADER") is AchievementLeaderboardSheet)
        activity.click(R.id.btnMenu)
        assertTrue(activity.frag("FRAG_DLG_MENU") is SignInFragment)
    }

    private fun MainViewModel.musicPlaying(): Boolean {
        // The music starts on a background thread.
        repeat(100) { if (mediaPlayer?.isPlaying == true) return true; Thread.sleep(20) }
        return false
    }

    @Test
    fun soundSheetSwitchesAreKeptAcrossStartsAndMusicFollows() {
        // Gives every media source a 60-second duration and no preparation delay, so the shadow
        // player can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = launch()
        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        assertTrue(viewModel.musicPlaying())
        // The first player is kept so the test can check that switching music off ends it rather
        // than pausing it.
        val music1 = viewModel.mediaPlayer!!
        activity.click(R.id.btnSound)
        val sheet = activity.frag("FRAG_DLG_SOUND")!!.requireView()
        val sound = sheet.findViewById<View>(R.id.itemSound).findViewById<SwitchCompat>(R.id.switchComponent)
        val music = sheet.findViewById<View>(R.id.itemMusic).findViewById<SwitchCompat>(R.id.switchComponent)
        assertTrue(sound.isChecked && music.isChecked)

        // Both switches start on; one click each turns them off, and turning music off must take
        // the first player to END.
        sound.performClick()
        music.performClick()
        assertFalse(sound.isChecked || music.isChecked)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music1).state)
        // Turning music back on starts a player again; the last click turns it off so the stored
        // state is off for the next launch.
        music.performClick()
        assertTrue(viewModel.musicPlaying())
        music.performClick()

        // The new launch must read both switches as off and create no media player.
        val next = launch()
        next.click(R.id.btnSound)
        val again = next.frag("FRAG_DLG_SOUND")!!.requireView()
        assertFalse(again.findViewById<View>(R.id.itemSound).findViewById<SwitchCompat>(R.id.switchComponent).isChecked)
        assertFalse(again.findViewById<View>(R.id.itemMusic).findViewById<SwitchCompat>(R.id.switchComponent).isChecked)
        assertNull(ViewModelProvider(next).get(MainViewModel::class.java).mediaPlayer)
    }

    @Test
    fun menuSignedOutOffersConnect() {
        val activity = launch()
        activity.click(R.id.btnMenu)
        val sheet = activity.frag("FRAG_DLG_MENU")!!.requireView()
        // Signed out, the menu offers the connect button and hides the player name.
        assertTrue(sheet.shows(R.id.btnConnectGoogle))
        assertFalse(sheet.shows(R.id.tvPlayerName))

        activity.tapInSheet("FRAG_DLG_MENU", R.id.btnConnectGoogle)
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun menuSignedInShowsPlayerAndTriangleSwapsGroups() {
        val activity = launch()
        activity.signIn()
        // Once signed in, the player card opens the same menu sheet.
        activity.click(R.id.perInfoView)
        val sheet = activity.frag("FRAG_DLG_MENU")!!.requireView()
        assertEquals("Имя", sheet.findViewById<TextView>(R.id.tvPlayerName).text.toString())
        assertEquals("0", sheet.findViewById<TextView>(R.id.tvTotal).text.toString())
        assertFalse(sheet.shows(R.id.btnConnectGoogle))

        // The triangle toggles between two item groups: the first tap shows disconnect and hides
        // info, and a second tap reverses that.
        sheet.findViewById<View>(R.id.btnTriangle).performClick()
        assertTrue(sheet.shows(R.id.itemDisconGoogle))
        assertFalse(sheet.shows(R.id.itemInfo))
        sheet.findViewById<View>(R.id.btnTriangle).performClick()
        assertFalse(sheet.shows(R.id.itemDisconGoogle))
        assertTrue(sheet.shows(R.id.itemInfo))

        // The edit button starts the games settings screen for a result.
        activity.tapInSheet("FRAG_DLG_MENU", R.id.btnEdit)
        assertEquals("com.google.android.gms.games.SHOW_SETTINGS", shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun moreAndOthersGoToTheInterstitialManager() {
        // With no ad loaded the manager closes the app at once, as Back does.
        val more = launch()
        more.click(R.id.btnMore)
        // isFinishing is true once finish has been called on the activity.
        assertTrue(more.isFinishing)

        val others = launch()
        others.click(R.id.btnMenu)
        others.tapInSheet("FRAG_DLG_MENU", R.id.itemOthers)
        assertTrue(others.isFinishing)
    }

    @Test
    fun aboutShowsVersionAndMailsTheDeveloper() {
        val activity = launch()
        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemInfo)
        val about = activity.frag("FRAG_DLG_ABOUT")!!.requireView()
        // The version label must end with the version name after a colon, and the mail view must
        // show the support address.
        assertTrue(about.findViewById<TextView>(R.id.tvVersion).text.endsWith(": 1.0.0"))
        assertEquals("support@example.com", about.findViewById<TextView>(R.id.tvMail).text.toString())

        // Tapping the address sends a SENDTO intent wrapped in a chooser, with exactly one
        // recipient.
        activity.click(R.id.tvMail)
        val mail = activity.chosen()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun menuShareMailAndAdFree() {
        val activity = launch()
        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemShare)
        val share = activity.chosen()
        // The shared text must end with the store details link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("play.google.com/store/apps/details?id=" + activity.packageName))

        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemMail)
        assertEquals("support@example.com", activity.chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemAdFree)
        // Ad-free only logs an analytics event with item set to itemAdFree; the null check
        // confirms that no activity was started.
        val last = FirebaseAnalytics.getInstance(activity).loggedEvents.last()
        assertEquals("itemAdFree", last.second!!.getString("item"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun privacyPolicyShowsErrorAndRetryReloads() {
        val activity = launch()
        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemPrivacyPolicy)
        val page = activity.frag("FRAG_DLG_PRIVACY_POLICY") as PrivacyPolicyFragment
        val webView = page.requireView().findViewById<WebView>(R.id.webView)
        // Opening the sheet loads the policy page at once, and Retry stays hidden while it loads.
        assertEquals("https://example.invalid/privacy-policy.html", shadowOf(webView).lastLoadedUrl)
        assertFalse(page.requireView().shows(R.id.btnRetry))

        // A missing image of the page leaves the loaded policy in view.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.invalid/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Both an HTTP error and a generic error for a subresource are ignored: Retry stays hidden
        // and the web view stays visible.
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, image,
            WebResourceResponse("image/png", null, 404, "Not Found", emptyMap(), null))
        shadowOf(webView).webViewClient.onReceivedError(webView, image, null)
        assertFalse(page.requireView().shows(R.id.btnRetry))
        assertEquals(View.VISIBLE, webView.visibility)

        // The older onReceivedError overload, with the loaded URL as the failing one, counts as a
        // page failure: Retry shows and the web view becomes INVISIBLE, not GONE.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(webView).lastLoadedUrl)
        assertTrue(page.requireView().shows(R.id.btnRetry))
        assertEquals(View.INVISIBLE, webView.visibility)
        // Loading another URL first proves that Retry reloads the policy address itself rather
        // than leaving the last URL in place.
        webView.loadUrl("about:blank")
        activity.click(R.id.btnRetry)
        assertEquals("https://example.invalid/privacy-policy.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun disconnectAsksAndYesSignsOut() {
        val activity = launch()
        activity.signIn()
        activity.click(R.id.btnMenu)
        activity.tapInSheet("FRAG_DLG_MENU", R.id.itemDisconGoogle)
        val dialog = activity.frag("FRAG_DLG_GENERAL")!!.requireView()
        // btn1 confirms the disconnect; afterwards the view model has no player and Join us is
        // shown again.
        dialog.findViewById<View>(R.id.btn1).performClick()
        idle()

        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        assertFalse(viewModel.isSignedIn)
        assertNull(viewModel.currentPlayer)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnJoinUs).visibility)
    }

    @Test
    fun socialSheetRatesAndOpensLinks() {
        val activity = launch()
        activity.click(R.id.btnLike)
        // The itemVkontakte row is expected to be GONE, while the other link items start view
        // intents to their configured addresses.
        assertEquals(View.GONE, activity.frag("FRAG_DLG_LIKE")!!.requireView().findViewById<View>(R.id.itemVkontakte).visibility)
        activity.tapInSheet("FRAG_DLG_LIKE", R.id.itemTwitter)
        assertEquals("https://twitter.com/intent/follow?screen_name=example", shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.btnLike)
        activity.tapInSheet("FRAG_DLG_LIKE", R.id.itemFacebook)
        assertEquals("https://www.facebook.com/example/", shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.btnLike)
        // The store item opens the rate dialog rather than starting an activity.
        activity.tapInSheet("FRAG_DLG_LIKE", R.id.itemPlayStore)
        assertTrue(activity.frag("FRAG_DLG_RATE") is RateDialogFragment)
    }
}
