/*
 * Shows a bottom sheet with a rate entry and three social profile links, and runs the chosen
 * action only after the sheet has closed. A tap stores the item in pendingView and dismisses the
 * sheet. onDismiss then compares the stored view against each item looked up again in the sheet's
 * layout. It opens a browser intent or asks MainActivity for its rate dialog. The dialog expands
 * fully on show through the shared BottomSheetShowListener.
 */
package com.prirovex.milyoncu.view

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.hide
import app.support.AdConfig
import app.support.AppConstants
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirovex.milyoncu.view.customviews.BDrawerItemView
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class SocialLinksSheet : BottomSheetDialogFragment() {

    companion object SheetFactory {
        fun createInstance(): SocialLinksSheet = SocialLinksSheet()
    }

    /**
     * Only onClick sets this field, and onDismiss clears it after acting, so a dismiss by swipe or
     * back with nothing tapped launches nothing.
     */
    private var pendingView: View? = null

    // Remembers the tapped item; the action runs once the sheet is dismissed
    fun onClick(v: View) {
        pendingView = v
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it is placed in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The listener expands the sheet when it appears instead of leaving it at its peek height.
        dialog.setOnShowListener(BottomSheetShowListener)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.new_frag_like_bdrawer, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Matching is by identity against views found again in this layout. If the fragment's view
        // is null, every lookup yields null, no branch matches and nothing is launched.
        pendingView?.also { view ->
            when (view) {
                // The safe cast means the tap is ignored under any host that is not MainActivity.
                this@SocialLinksSheet.view?.findViewById<BDrawerItemView>(R.id.itemPlayStore) -> (activity as? MainActivity)?.showRateDialog()
                this@SocialLinksSheet.view?.findViewById<BDrawerItemView>(R.id.itemVkontakte) -> {

                    // The profile path comes from AdConfig; if no app can handle the link, the
                    // ActivityNotFoundException is only logged.
                    val webPage = Uri.parse("https://vk.com/${AdConfig.SocialLinks.vkontakte()}")
                    val webIntent = Intent(Intent.ACTION_VIEW, webPage)
                    try {
                        startActivity(webIntent)
                    } catch (e: ActivityNotFoundException) {
                        Log.d(AppConstants.LogTags.tag(), e.message ?: "")
                    }
                }
                this@SocialLinksSheet.view?.findViewById<BDrawerItemView>(R.id.itemTwitter) -> {
                    // This opens the follow intent for the configured screen name, with the same
                    // logged-only failure handling.
                    val webPage = Uri.parse("https://twitter.com/intent/follow?screen_name=${AdConfig.SocialLinks.twitter()}")
                    val webIntent = Intent(Intent.ACTION_VIEW, webPage)
                    try {
                        startActivity(webIntent)
                    } catch (e: ActivityNotFoundException) {
                        Log.d(AppConstants.LogTags.tag(), e.message ?: "")
                    }
                }
                this@SocialLinksSheet.view?.findViewById<BDrawerItemView>(R.id.itemFacebook) -> {
                    // This uses the same launch pattern; the page path is the configured name
                    // followed by a trailing slash.
                    val webPage = Uri.parse("https://www.facebook.com/${AdConfig.SocialLinks.facebook()}/")
                    val webIntent = Intent(Intent.ACTION_VIEW, webPage)
                    try {
                        startActivity(webIntent)
                    } catch (e: ActivityNotFoundException) {
                        Log.d(AppConstants.LogTags.tag(), e.message ?: "")
                    }
                }
            }
            // Clearing the field stops a later dismiss from replaying the same action.
            pendingView = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All four items route through onClick, so none of them acts until the sheet is gone.
        requireView().findViewById<BDrawerItemView>(R.id.itemPlayStore).setOnClickListener { onClick(it) }
        requireView().findViewById<BDrawerItemView>(R.id.itemFacebook).setOnClickListener { onClick(it) }
        requireView().findViewById<BDrawerItemView>(R.id.itemTwitter).setOnClickListener { onClick(it) }
        requireView().findViewById<BDrawerItemView>(R.id.itemVkontakte).setOnClickListener { onClick(it) }

        // The elvis runs hide only when the configured VKontakte value is null; the other items
        // have no such check.
        AdConfig.SocialLinks.vkontakte() ?: requireView().findViewById<BDrawerItemView>(R.id.itemVkontakte).hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
