package app.quiz.core.ads.callback

/** What the activity's interstitial manager tells its activity. */
interface ActivityCallback {
    fun closeActivity()
    fun onAdShown()
    fun onAdClosed()
}
