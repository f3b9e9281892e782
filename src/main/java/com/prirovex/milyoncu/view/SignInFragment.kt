/*
 * Shows a bottom-sheet menu whose header reflects the player's sign-in state and whose items open
 * screens, share the app, request mail, or start Google sign-in or sign-out. An item click only
 * records the tapped view and dismisses the sheet. onDismiss then logs an analytics event and runs
 * the matching action through MainActivity or the activity-scoped MainViewModel. refreshSignState
 * rebuilds the header on creation and whenever the current-player or game-stats LiveData changes,
 * choosing among a test-user view, a signed-in player view and a connect button. A triangle button
 * swaps the main group with a disconnect group.
 */
package com.prirovex.milyoncu.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.createViewModelLazy
import com.google.android.gms.common.images.ImageManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.quiz.viewmodel.MainViewModel
import app.support.AppConstants
import app.support.Analytics
import app.support.MailLinkUtils
import app.extensions.ViewUtils
import kotlinx.android.synthetic.main.new_frag_menu_bdrawer.*
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class SignInFragment : BottomSheetDialogFragment() {
    
    /** The activity's MainViewModel, shared with the other screens. */
    private val viewModel by createViewModelLazy(MainViewModel::class, { requireActivity().viewModelStore }, { defaultViewModelProviderFactory })
    /**
     * Holds the view tapped in onClick until onDismiss acts on it. It is reset to null after
     * handling, so a dismissal without a click, such as a swipe down, triggers no action.
     */
    private var selectedView: View? = null
    
    
    //---------------------------------------------------  Custom ------------------------------------------------------------------------------
    
    // The click is handled in onDismiss, after the sheet has closed
    fun onClick(view: View) {
        // The view must be recorded before dismiss() because onDismiss reads this field, and a
        // null value there means no action runs.
        selectedView = view
        dismiss()
    }
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The show listener is attached before the dialog is returned, so it is in place the first
        // time the sheet is shown.
        dialog.setOnShowListener(BottomSheetShowListener)
        return dialog
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_menu_bdrawer, container, false)
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        
        // The when compares the stored view against the layout's view accessors by equality. A
        // view matching none of the branches does nothing but is still cleared at the end.
        selectedView?.let { sv ->
            when (sv) {
                itemInfo -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemInfo")
                    (activity as? MainActivity)?.replaceFragment(
                        R.id.container,
                        AboutFragment.newInstance(),
                        "FRAG_DLG_ABOUT",
                        R.anim.a3_slide_up_fade,
                        R.anim.a1_fade_out_scale,
                        R.anim.a1_fade_in_scale,
                        R.anim.a3_slide_down_fade
                    )
                }
                
                itemLeaderboard -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemLeaderboard")
                    (activity as? MainActivity)?.openLeaderboards()
                }
                
                itemShare -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemShare")
                    (activity as? MainActivity)?.let {
                        // The share text is the app name followed by a store details address built
                        // from this app's own package name.
                        val text: String = resources.getString(R.string.app_name) + ": http://play.google.com/store/apps/details?id=" + requireContext().packageName
                        it.shareText(text)
                    }
                }
                
                itemOthers -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemOthers")
                    (activity as? MainActivity)?.interstitialManager!!.showInterstitial(activity, true, false)
                }
                
                // Only the analytics event is sent for this item; no further action follows it.
                itemAdFree -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemAdFree")
                }
                
                itemMail -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemMail")
                    // Builds a mail link from the view model's remote config and hands it to the
                    // view model as an email request.
                    viewModel.postEmailRequest(
                        MailLinkUtils.buildEmailLink(viewModel.remoteConfig)
                    )
                }
                
                itemPrivacyPolicy -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemPrivacyPolicy")
                    (activity as? MainActivity)?.replaceFragment(
                        R.id.container,
                        PrivacyPolicyFragment.createInstance(),
                        "FRAG_DLG_PRIVACY_POLICY",
                        R.anim.a3_slide_up_fade,
                        R.anim.a1_fade_out_scale,
                        R.anim.a1_fade_in_scale,
                        R.anim.a3_slide_down_fade
                    )
                }
                
                // Opens a yes/no confirmation dialog titled Google; the sign-out itself is left to
                // whoever handles DLG_GENERAL_GOOGLE_SIGN_OUT.
                itemDisconGoogle -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "itemDisconGoogle")
                    (activity as? MainActivity)?.showGeneralDialog(
                        DlgGeneralType.DLG_GENERAL_GOOGLE_SIGN_OUT,
                        "Google",
                        getString(R.string.sign_out_from_google),
                        getString(R.string.txt_yes),
                        getString(R.string.txt_no)
                    )
                    
                }
                
                btnConnectGoogle -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "btnConnectGoogle")
                    (activity as? MainActivity)?.startSignIn()
                }
                
                btnEdit -> {
                    Analytics.logEvent(viewModel.analytics, "FragmentMenuBDrawer", "btnEdit")
                    (activity as? MainActivity)?.openGamesSettings()
                }
            }
            
            // Clearing here means each click is acted on once, even if onDismiss runs again later.
            selectedView = null
        }
        
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        viewModel.apply {
            // Both observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed. A change to either the player or the stats redraws the whole header.
            currentPlayerLive.observe(viewLifecycleOwner,
                {
                    refreshSignState()
                })
            
            gameStatsLive.observe(viewLifecycleOwner,
                {
                    refreshSignState()
                })
        }
        
        // The disconnect group starts hidden, so the main group is what shows first.
        ViewUtils.hide(groupDisconnect)
        
        btnTriangle.setOnClickListener { v ->
            when (groupDisconnect.visibility) {
                View.VISIBLE -> {
                    (v as ImageView).setImageResource(R.drawable.icons_menu_head_triangle_down)
                    ViewUtils.hide(groupDisconnect)
                    ViewUtils.show(groupMain)
                }
                
                View.GONE -> {
                    (v as ImageView).setImageResource(R.drawable.icons_menu_head_triangle_up)
                    ViewUtils.show(groupDisconnect)
                    ViewUtils.hide(groupMain)
                }
            }
        }
        
        // Empty strings clear both coin labels and their icons until refreshSignState fills in the
        // total score.
        setTotalCoins("")
        setHighestCoins("")
        refreshSignState()
        
        // This runs after the view exists because setNoAdsEnabled calls requireView().
        setNoAdsEnabled(true)
        
        // Every item routes to onClick, which defers the action until the sheet has been
        // dismissed.
        itemInfo.setOnClickListener(this::onClick)
        
        itemLeaderboard.setOnClickListener(this::onClick)
        
        itemShare.setOnClickListener(this::onClick)
        
        itemOthers.setOnClickListener(this::onClick)
        
        itemAdFree.setOnClickListener(this::onClick)
        
        itemMail.setOnClickListener(this::onClick)
        
        itemPrivacyPolicy.setOnClickListener(this::onClick)
        
        itemDisconGoogle.setOnClickListener(this::onClick)
        
        btnConnectGoogle.setOnClickListener(this::onClick)
        
        btnEdit.setOnClickListener(this::onClick)
        
    }
    
    
    fun refreshSignState() {
        // The branches are checked in order, so isTestMode wins over isSignedIn.
        when{
            viewModel.isTestMode -> {
                showSignedInView()
            }
            viewModel.isSignedIn -> {
                showSignOutView()
            }
            else -> {
                showSignInView()
            }
        }
    }
    
    /**
     * Fills the header from the user returned by viewModel.createTestUser() (its name, points and
     * image) rather than from a real player. It then shows the player info and triangle and hides
     * the connect button.
     */
    fun showSignedInView() {
        
        viewModel.createTestUser().apply {
            
            tvPlayerName.setText( name )
            tvTotal.setText( points )
            ivPersonImage.setImageDrawable( image )
            
            ViewUtils.hide( btnConnectGoogle )
            ViewUtils.show( btnTriangle )
            ViewUtils.show( groupPersonInfo )
        }
        
    }
    
    /**
     * Used when neither test mode nor sign-in applies: only the connect button stays visible,
     * while the triangle and player info are hidden.
     */
    fun showSignInView() {
        Log.i(AppConstants.tag(), " Google Sign In" )
        
        ViewUtils.show( btnConnectGoogle )
        ViewUtils.hide( btnTriangle )
        ViewUtils.hide( groupPersonInfo )
        
    }
    
    /**
     * Shows the signed-in player's name, leaderboard score and icon. A null current player yields
     * an empty name and hides the image and its mask.
     */
    fun showSignOutView() {
        
        Log.i(AppConstants.tag(), " Show Google Sign Out View" )
        
        val currentPlayer = viewModel.currentPlayer
        // A missing stats object gives an empty string, which also hides the coin icon.
        setTotalCoins(viewModel.gameStats?.run { leaderboardScore?.value?.toString() } ?: "")
        
        tvPlayerName.text = currentPlayer?.displayName ?: ""
        
        Log.i(AppConstants.tag(), """ Has Icon : ${currentPlayer?.hasIconImage()} , Icon = ${currentPlayer?.iconImageUri}  , HiRes = ${currentPlayer?.hiResImageUri}""" )
        // The image is loaded only when the player reports an icon image. Otherwise both the image
        // and its mask are hidden, so no earlier picture remains visible.
        if (currentPlayer?.hasIconImage() == true) {
            
            ViewUtils.show(ivPersonImage)
            ViewUtils.show(ivPersonImageMask)
            
            // ImageManager loads the picture from the player's icon URI into ivPersonImage.
            ImageManager.create(context).loadImage(ivPersonImage, currentPlayer?.iconImageUri)
            Log.i(AppConstants.tag(), """ ImageManager isRequestedDrawabl out - Menu""" )
        } else {
            ViewUtils.hide(ivPersonImage)
            ViewUtils.hide(ivPersonImageMask)
        }
        
        ViewUtils.hide( btnConnectGoogle )
        ViewUtils.show( btnTriangle )
        ViewUtils.show( groupPersonInfo )
        
    }
    
    /**
     * Sets the total label and keeps its coin icon in step. For example, "1250" shows the coin
     * drawable, while "" clears the icon by setting resource 0.
     */
    fun setTotalCoins(text: String) {
        tvTotal.text = text
        if (text.isEmpty()) {
            ivTotalCoins.setImageResource(0)
        } else {
            ivTotalCoins.setImageResource(R.drawable.icons_coins_universal_on_surface_medium_em)
        }
    }
    
    /**
     * Works like setTotalCoins, but for the highest-score label. onViewCreated is the only caller
     * here and passes an empty string.
     */
    fun setHighestCoins(text: String) {
        tvHighest.text = text
        if (text.isEmpty()) {
            ivHighestCoin.setImageResource(0)
        } else {
            ivHighestCoin.setImageResource(R.drawable.icons_coins_universal_on_surface_medium_em)
        }
    }
    
    /**
     * Picks the ad-free item's icon: the normal drawable when enabled, a grey one otherwise. The
     * Crashlytics log lines come first and call requireView(), so this must run only while the
     * view exists. The isAdded check then gates the resource lookup.
     */
    fun setNoAdsEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().log("setNoAdsButtonEnabled method lytMain = ${requireView()}")
        FirebaseCrashlytics.getInstance().log("setNoAdsButtonEnabled method isAdded() = $isAdded")
        
        if (isAdded) {
            itemAdFree.itemIcon = ViewUtils.loadDrawable(resources, if (enabled) R.drawable.icons_menu_ad_free else R.drawable.ic_action_no_ads_grey, null)
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        
    }
    
    companion object {
        
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }
    
}
