/*
 * Shows the privacy policy page in a WebView, with a progress bar while it loads and an error
 * group with a retry button when loading fails. onViewCreated sets up the WebView and picks a
 * cache mode from network availability. It then installs a client whose callbacks switch between
 * the three views, and loads the URL built from the activity-scoped view model's remote config.
 * Error callbacks lead into showError, while onPageStarted shows the WebView again and hides the
 * error group, so a retry through loadPage returns the screen to its loading state.
 */
package com.prirovex.milyoncu.view

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.extensions.hide
import app.extensions.makeInvisible
import app.extensions.show
import app.support.AppConstants
import app.support.UiHelper
import app.support.buildPrivacyPolicyUrl
import app.quiz.viewmodel.MainViewModel
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class PrivacyPolicyFragment : Fragment() {

    companion object PrivacyPolicyFactory {
        fun createInstance(): PrivacyPolicyFragment = PrivacyPolicyFragment()
    }

    /**
     * The view model is shared with the host activity, so the URL uses whatever remote config that
     * activity's MainViewModel holds when loadPage runs.
     */
    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Every lookup uses a safe call on view, so a callback that arrives after the view is
     * destroyed does nothing; the WebView is made invisible while the error group is shown.
     */
    fun showError() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.hide()
        view?.findViewById<WebView>(R.id.webView)?.makeInvisible()
        view?.findViewById<Group>(R.id.groupError)?.show()
    }

    /**
     * This method serves both the first load and the retry button. requireView throws if the view
     * does not exist yet or is already gone.
     */
    fun loadPage() {
        viewModel.remoteConfig.also {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(buildPrivacyPolicyUrl(it))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.new_frag_privacy_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val wvSet = requireView().findViewById<WebView>(R.id.webView).settings
        wvSet.allowFileAccess = true
        wvSet.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()

        // Online, the normal cache rules apply. Offline, cached copies are used even when they
        // have expired, so a policy loaded before can still appear.
        if (UiHelper.isNetworkAvailable(activity)) {
            requireView().findViewById<WebView>(R.id.webView).settings.cacheMode =  WebSettings.LOAD_DEFAULT
            Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol Settings, LOAD_DEFAULT")
        } else {
            requireView().findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol Settings, LOAD_CACHE_ELSE_NETWORK")
        }

        // The screen starts in its loading state; the error group appears only through showError.
        requireView().findViewById<Group>(R.id.groupError)?.hide()

        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This looks the bar up through the fragment's view, not the WebView argument, and
                // uses safe calls, since the callback may arrive after onDestroyView.
                this@PrivacyPolicyFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.hide()
                Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol Finished")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // This resets the screen after an earlier error: on a retry, the WebView becomes
                // visible again and the error group is hidden.
                this@PrivacyPolicyFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.show()
                this@PrivacyPolicyFragment.view?.findViewById<WebView>(R.id.webView)?.show()
                this@PrivacyPolicyFragment.view?.findViewById<Group>(R.id.groupError)?.hide()
                Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol Start")
            }

            // This deprecated variant carries no request details, so it shows the error view
            // without any frame check.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                showError()
                Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol onReceivedError deprecation")
            }

            // Fires for any HTTP error status, including those for resources the page loads; only
            // the page's own one switches to the error view.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.isForMainFrame == true) showError()
                Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol onReceivedHttpError LOLLIPOP")
            }

            // Only a failure of the main document switches to the error view, so a failed image or
            // script leaves the page on screen.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == true) showError()
                Log.i(AppConstants.LogTags.tag(), "-----PrivacyPol onReceivedError M")
            }
        }

        // The load runs after the client is set, so the callbacks for the first page's start,
        // finish and errors are received.
        loadPage()

        // Both the OK and close buttons leave the screen through the activity's back handling.
        requireView().findViewById<TextView>(R.id.btnOk).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener { activity?.onBackPressed() }
        // The retry reloads the same URL, and onPageStarted then hides the error group and shows
        // the progress bar.
        requireView().findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            loadPage()
        }
    }
}
