/*
 * Drives the start screen. Its buttons open dialog sheets, show an interstitial or start a game,
 * and horizontal flings on the root view start a game or show an ad. The player area switches
 * between the test user, the signed-in player and a join button; refreshPerInfo picks one on each
 * resume and whenever the current-player or game-stats LiveData emits. State comes from a
 * MainViewModel shared with the activity, and navigation goes through the hosting MainActivity.
 * Starting a game swaps in GameFragment and raises both interstitial counters by one.
 */
package com.prirovex.milyoncu.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.gms.common.images.ImageManager
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import app.quiz.viewmodel.MainViewModel
import app.support.AdManager
import app.support.AppConstants
import app.quiz.core.support.logClickEvent
import app.quiz.core.support.logFragmentEvent
import app.extensions.hide
import app.extensions.show
import app.quiz.core.ext.LocaleContextWrapper
import com.prirovex.milyoncu.view.customviews.BackfillerImageView
import com.prirovex.milyoncu.view.customviews.PerInfoView

class StartFragment : Fragment() {

    companion object {
        fun create() = StartFragment()
    }

    /**
     * Scoped to the activity, so this fragment reads the same player, stats and counters as the
     * activity and its other fragments.
     */
    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Reached from the play button and from a left fling, so both paths log the same event and
     * bump the same counters.
     */
    private fun startGame() {
        viewModel.analytics.logFragmentEvent("FragmentStart", "StartGame")
        (activity as? MainActivity)?.apply {
            replaceFragment(R.id.container, GameFragment.newInstance(), "FRAG_GAME",
                    R.anim.a4_slide_left_enter, R.anim.a4_slide_left_exit, R.anim.a4_slide_right_enter, R.anim.a4_slide_right_exit )
        }

        // Each counter is read and written back plus one, so 3 becomes 4, on every game start.
        viewModel.setFirstModeCount(viewModel.interstitialCountForFirstMode + 1)
        viewModel.setSecondModeCount(viewModel.interstitialCountForSecondMode + 1)
    }

    override fun onAttach(context: Context) {
        super.onAttach(LocaleContextWrapper.wrap(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(AppConstants.startScreenTag(), "Start frag Create    ------")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_start, container, false)
    }

    override fun onDestroy() {
        Log.i(AppConstants.startScreenTag(), "Start frag destroyed  ------")
        super.onDestroy()
    }

    override fun onDestroyView() {
        Log.i(AppConstants.startScreenTag(), "Start frag destroyed view ------")
        super.onDestroyView()
    }

    override fun onPause() {
        Log.i(AppConstants.startScreenTag(), "Start frag paused -------")
        super.onPause()
    }

    override fun onResume() {
        Log.i(AppConstants.startScreenTag(), "-------------------Onresum  startFrag------------------")

        // Re-reads the player state on each resume, in addition to the LiveData observers, before
        // super.onResume runs.
        refreshPerInfo()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(AppConstants.startScreenTag(), "Start frag cretate view ---")

        Log.i(AppConstants.startScreenTag(), "----------------------------------OnViewCreated startFrag ------------------------------- first time = ")

        // The emitted values are ignored; each emission just triggers refreshPerInfo, which reads
        // the view model directly. Tying the observers to viewLifecycleOwner stops them when the
        // view is destroyed, so the requireView calls in refreshPerInfo always have a view.
        viewModel.currentPlayerLive.observe(viewLifecycleOwner, Observer { refreshPerInfo() })
        viewModel.gameStatsLive.observe(viewLifecycleOwner, Observer { refreshPerInfo() })

        setHasOptionsMenu(true)

        // Both start hidden; each refreshPerInfo branch then shows exactly one of the two.
        requireView().findViewById<View>(R.id.btnJoinUs).hide()
        requireView().findViewById<PerInfoView>(R.id.perInfoView).hide()

        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnPlay")
            Log.i(AppConstants.startScreenTag(), "Start btn clicked")
            startGame()
        }
        requireView().findViewById<ImageView>(R.id.btnMore).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnMore")
            ((activity as? MainActivity)?.interstitialManager!!)
                    .showInterstitial(activity, true, false)
        }
        requireView().findViewById<ImageView>(R.id.btnLike).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnLike")
            (activity as? MainActivity)?.showDialogFragment(SocialLinksSheet.createInstance(), "FRAG_DLG_LIKE")
        }
        requireView().findViewById<ImageView>(R.id.btnSound).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnSound")
            (activity as? MainActivity)?.showDialogFragment(SoundBDrawerFragment.newInstance(), "FRAG_DLG_SOUND")
        }

        requireView().findViewById<ImageView>(R.id.btnMenu).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnMenu")
            (activity as? MainActivity)?.showDialogFragment(SignInFragment.newInstance(), "FRAG_DLG_MENU")
        }

        requireView().findViewById<ImageView>(R.id.btnLeaderboard).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnLeaderboard")
            (activity as? MainActivity)?.showDialogFragment(AchievementLeaderboardSheet.create(), "FRAG_DLG_ACH_LEADER")
        }

        // Tapping the player area opens the same sign-in sheet, under the same tag, as the menu
        // button.
        requireView().findViewById<PerInfoView>(R.id.perInfoView).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "perInfoView")
            (activity as? MainActivity)?.showDialogFragment(SignInFragment.newInstance(), "FRAG_DLG_MENU")
        }

        requireView().findViewById<View>(R.id.btnJoinUs).setOnClickListener {
            viewModel.analytics.logClickEvent("FragmentStart", "btnJoinUs")
            (activity as? MainActivity)?.startSignIn()
        }

        (activity as? MainActivity)?.maybeRequestRating(true)

        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

            // Claims the down event so the detector keeps following the gesture and can report a
            // fling.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            // A mostly horizontal swipe: to the left starts a game, to the right shows the interstitial
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

                try {

                    // Vertical travel above verticalLimit rejects the fling before either
                    // direction is tested.
                    if (Math.abs(e1.y - e2.y) > AppConstants.verticalLimit())
                        return false

                    // Both distance and horizontal speed must pass. With a minimum distance of
                    // 120, a move from x 500 to x 200 covers 300 and counts as a left fling if it
                    // is also fast enough.
                    if (e1.x - e2.x > AppConstants.swipeMinDistance() && Math.abs(velocityX) > AppConstants.swipeMinVelocity()) {
                        Log.i(AppConstants.startScreenTag(), "Left swipe")
                        startGame()
                        // The fling is reported as unhandled even after acting on it; every path
                        // here returns false.
                        return false
                    }

                    if (e2.x - e1.x > AppConstants.swipeMinDistance() && Math.abs(velocityX) > AppConstants.swipeMinVelocity()) {
                        Log.i(AppConstants.startScreenTag(), "Right swipe")
                        (activity as? MainActivity)?.interstitialManager!!
                                .showAdIfReady(activity, true, false)
                        return false
                    }

                } catch (e: Exception) {
                    // Any exception thrown while handling the fling is logged and swallowed, and
                    // the method falls through to return false.
                    Log.e(AppConstants.startScreenTag(), "Swipe failed", e)
                }

                return false
            }
        }

        // Touches on the root view are passed to the detector through DetectorTouchListener.
        view.setOnTouchListener(DetectorTouchListener(GestureDetector(context, gestureListener)))

        // Runs on every view creation, with a null activity argument if the host is not a
        // MainActivity.
        AdManager.initAdSession(activity as? MainActivity, viewModel)

        (activity as? MainActivity)?.splashIdlingResource?.setIdleState(true)

    }

    /**
     * Must run while the view exists, since every branch calls requireView; onResume and the
     * view-bound observers meet this.
     */
    fun refreshPerInfo() {
        // Order matters here. isTestMode is checked first, so the test user wins over a real
        // signed-in player.
        when {
            viewModel.isTestMode -> {
                showSignedIn()
            }
            viewModel.isSignedIn -> {
                showPlayerInfo()
            }
            else -> {
                showJoinUs()
            }
        }
    }

    // Shows the view model's test user in place of a signed-in player
    fun showSignedIn() {
        with(requireView()) {
            findViewById<PerInfoView>(R.id.perInfoView).apply {
                // A fresh test user is taken from the view model on each call, and its name,
                // points and image fill the player area.
                val fakePlayer = viewModel.createTestUser()
                name = fakePlayer.name
                points = fakePlayer.points
                image = fakePlayer.image
            }
            findViewById<PerInfoView>(R.id.perInfoView).show()
            findViewById<View>(R.id.btnJoinUs).hide()
        }
    }

    fun showJoinUs() {
        with(requireView()) {
            findViewById<PerInfoView>(R.id.perInfoView).hide()
            // Clears name, points and image so the hidden view keeps none of a previous player's
            // data.
            resetPerInfo()
            findViewById<View>(R.id.btnJoinUs).show()
        }
    }

    fun showPlayerInfo() {
        val player = viewModel.currentPlayer
        Log.i(AppConstants.imageTag(), " ImageManager isRequestedDrawabl out - Start SCreen perInfo = " + requireView().findViewById<PerInfoView>(R.id.perInfoView))
        requireView().findViewById<PerInfoView>(R.id.perInfoView).apply {
            // Falls back to an empty string when stats, score or value is null; a value of 1500
            // shows as "1500".
            points = viewModel.gameStats?.leaderboardScore?.value?.toString() ?: ""
            name = player?.displayName ?: ""
            // The avatar is loaded only when the player has an icon image; otherwise the image area
            // is hidden.
            if(player?.hasIconImage() == true) {
                Log.i(AppConstants.imageTag(), " ImageManager isRequestedDrawabl out - Start SCreen Inside")

                // ImageManager from Google Play services loads the icon URI into ivImage, and
                // showImage makes the image area visible.
                ImageManager.create(
                    context)
                    .loadImage(findViewById<BackfillerImageView>(R.id.ivImage), player?.iconImageUri);
                showImage()
                Log.i(AppConstants.imageTag(), " ImageManager isRequestedDrawabl out - Start SCreen")
            } else {
                hideImage()
            }

        }
        // Shown only after its fields are filled, and the join button is hidden so that only one
        // of the two is visible.
        requireView().findViewById<PerInfoView>(R.id.perInfoView).show()
        requireView().findViewById<View>(R.id.btnJoinUs).hide()
    }

    fun resetPerInfo() {
        requireView().findViewById<PerInfoView>(R.id.perInfoView).apply {
            name = ""
            points = ""
            image = null
        }
    }
}
