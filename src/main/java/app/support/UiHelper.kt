/*
 * Groups UI helpers: snackbars with a custom layout, a network check and a SoundPool factory. The
 * three public snackbar functions all call buildSnackbar and differ in the host view, whether the
 * ad banner offset is applied, and whether an action button is shown. buildSnackbar hides the
 * stock snackbar text and background and inserts an inflated layout that has one-line and two-line
 * panels, choosing between them once the snackbar is shown. createSoundPool picks the builder API
 * or the older constructor by SDK level.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.ViewUtils
import com.google.android.material.snackbar.Snackbar
import com.prirovex.milyoncu.view.DialogFragment_GameResult
import com.prirovex.milyoncu.view.MainActivity
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

object UiHelper {

    /**
     * Anchors on the dialog's root view without the banner offset, and does nothing if the
     * fragment has no activity.
     */
    fun showSnackbarFromFragment(fragDlgGame: DialogFragment_GameResult, message: String, duration: Int) {
        if (fragDlgGame.activity != null) {
            buildSnackbar(
                fragDlgGame.activity as MainActivity,
                fragDlgGame.requireView().findViewById<ConstraintLayout>(R.id.root),
                message,
                duration,
                null,
                {},
                false,
                false
            )
        }
    }

    /**
     * Character.toChars turns a code point into one or two UTF-16 chars, so a code point above
     * 0xFFFF, such as 0x1F600, yields a surrogate pair.
     */
    fun unicodeToString(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    /**
     * The !! throws if activity is null. The snackbar shows over R.id.container, lifted above the
     * ad banner.
     */
    fun showSnackbar(activity: MainActivity?, message: String, duration: Int) {
        buildSnackbar(
            activity!!,
            activity.findViewById(R.id.container),
            message,
            duration,
            null,
            {},
            true,
            false
        )
    }

    /**
     * Works like showSnackbar but adds an action button; a null or empty actionText shows no
     * button.
     */
    fun showSnackbarWithAction(
        activity: MainActivity,
        message: String,
        duration: Int,
        actionText: String?,
        action: () -> Unit
    ) {
        buildSnackbar(
            activity,
            activity.findViewById(R.id.container),
            message,
            duration,
            actionText,
            action,
            true,
            false
        )
    }

    private fun buildSnackbar(
        activity: MainActivity,
        view: View,
        message: String,
        duration: Int,
        actionText: String?,
        action: () -> Unit,
        useAdmobOffset: Boolean,
        lightTheme: Boolean
    ) {
        // The stock text starts empty and is later hidden; the visible message lives in the
        // inflated layout added below.
        val snackbar = Snackbar.make(view, "", duration)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        var bannerHeight = 0
        // The bottom margin equals the banner's current height, so a 150 px banner lifts the
        // snackbar 150 px, and a banner not yet laid out gives 0.
        if (useAdmobOffset) {
            val lytAdmob = activity.findViewById<LinearLayout>(R.id.lytAdmob)
            bannerHeight = lytAdmob.height
            Log.i(AppConstants.LogTags.uiLogTag, "SnackBar text lytAdmob.height = $bannerHeight")
        }
        val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, bannerHeight)
        layout.layoutParams = layoutParams
        val textView = layout.findViewById<TextView>(R.id.snackbar_text)
        textView.visibility = View.INVISIBLE
        layout.background = ViewUtils.getDrawableCompat(activity.resources, R.color.transparent,
            null
        )
        // The stock text is invisible but still takes layout space, so this padded string affects
        // the snackbar's measured size.
        textView.text = "$message---------------------------------${if (actionText == null) "" else actionText}"
        val snackLytView = activity.layoutInflater.inflate(R.layout.new_snack_bar_container, null)
        val oneLinePanel: ConstraintLayout = snackLytView.findViewById(R.id.snackBar1)
        val twoLinePanel: ConstraintLayout = snackLytView.findViewById(R.id.snackBar2)
        // Every caller here passes false, so the default panel backgrounds from the layout stay.
        if (lightTheme) {
            oneLinePanel.background = ViewUtils.getDrawableCompat(activity.resources,
                R.drawable.new_shp_bg_snackbar_light, null)
            twoLinePanel.background = ViewUtils.getDrawableCompat(activity.resources,
                R.drawable.new_shp_bg_snackbar_light, null)
        }
        val oneLineMessage: TextView = snackLytView.findViewById(R.id.txtMessage1)
        val twoLineMessage: TextView = snackLytView.findViewById(R.id.txtMessage2)

        oneLineMessage.text = message
        twoLineMessage.text = message

        val bnFirst: TextView = snackLytView.findViewById(R.id.btnAction1)
        val bnSecond: TextView = snackLytView.findViewById(R.id.btnAction2)

        // Both panels start hidden. Without an action text, only oneLinePanel shows and its button
        // is removed.
        ViewUtils.hide(oneLinePanel)
        ViewUtils.hide(twoLinePanel)

        if (actionText.isNullOrEmpty()) {
            ViewUtils.show(oneLinePanel)
            ViewUtils.gone(bnFirst)
        } else {
            bnFirst.text = actionText
            bnSecond.text = actionText
            // One handler serves both buttons: it runs the caller's action and then dismisses the
            // snackbar.
            val actionHandler = { _: View ->
                action()
                snackbar.dismiss()
            }

            bnFirst.setOnClickListener(actionHandler)
            bnSecond.setOnClickListener(actionHandler)
            // Picks the one-line or the two-line layout once the message has been laid out
            snackbar.addCallback(object : Snackbar.Callback() {
                // While the activity is finishing the switch is skipped, and in the action case
                // both panels stay hidden until this runs.
                override fun onShown(sb: Snackbar?) {
                    if (activity.isFinishing) return
                    // If the message wraps past one line in oneLinePanel, the view switches to
                    // twoLinePanel. Both panels hold the same text and handler, so only the layout
                    // differs.
                    if (oneLineMessage.lineCount > 1) {
                        ViewUtils.hide(oneLinePanel)
                        ViewUtils.show(twoLinePanel)
                    } else {
                        ViewUtils.hide(twoLinePanel)
                        ViewUtils.show(oneLinePanel)
                    }
                }
            })
        }

        // Index 0 places the custom layout before the stock content inside the snackbar layout.
        layout.addView(snackLytView, 0)
        snackbar.show()
    }

    /**
     * Gives false for a null activity, a missing ConnectivityManager or no active network;
     * otherwise it reports whether that network is connected.
     */
    fun isNetworkAvailable(activity: Activity?): Boolean {
        val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo!!.isConnected
    }

    fun createSoundPool(maxStreams: Int): SoundPool {
        // SoundPool.Builder and AudioAttributes need API 21; older devices use the constructor
        // with the music stream and a srcQuality of 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttrib = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            SoundPool.Builder()
                .setAudioAttributes(audioAttrib)
                .setMaxStreams(maxStreams)
                .build()
        } else {
            SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
        }
    }

}
