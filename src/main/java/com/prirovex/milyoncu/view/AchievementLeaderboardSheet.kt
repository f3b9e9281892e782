/*
 * Shows a bottom sheet with a leaderboard item and an achievements item. The sheet uses a custom
 * theme and opens fully expanded through ExpandOnShowListener. A tap only records the tapped view
 * and dismisses the sheet. onDismiss then matches that view against the two items and asks the
 * hosting MainActivity to open the leaderboards or the achievements. A sheet dismissed any other
 * way leaves no recorded view and opens nothing.
 */
package com.prirovex.milyoncu.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirovex.milyoncu.view.customviews.BDrawerItemView
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class AchievementLeaderboardSheet : BottomSheetDialogFragment() {

    companion object {
        fun create() = AchievementLeaderboardSheet()
    }

    /**
     * Null unless an item was tapped since the last dismissal.
     */
    private var selectedView: View? = null

    // Remembers the tapped item; it is opened once the sheet is dismissed
    fun onClick(v: View) {
        selectedView = v
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because the style has to be set before the dialog is built in
        // onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener(ExpandOnShowListener)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_achiev_leader_bdrawer, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        selectedView?.let{
            when {
                // The recorded view is compared with the item views found in the sheet's layout;
                // if the fragment's view is gone, neither branch matches.
                it == view?.findViewById<BDrawerItemView>(R.id.itemLeaderboard) -> {
                    (activity as? MainActivity)?.openLeaderboards()
                }
                it == view?.findViewById<BDrawerItemView>(R.id.itemAcievements) -> {
                    (activity as? MainActivity)?.openAchievements()
                }
            }
            // Cleared so a later dismissal does not act on the same tap again.
            selectedView = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<BDrawerItemView>(R.id.itemLeaderboard).setOnClickListener { onClick(it) }
        requireView().findViewById<BDrawerItemView>(R.id.itemAcievements).setOnClickListener { onClick(it) }
    }
}
