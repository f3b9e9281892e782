package app.quiz.core.controller.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import app.support.AppConstants
import com.prirovex.milyoncu.view.MainActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Asks the updater service for the latest version and, when it is newer than the installed one,
 * opens the app's store listing. The service answers a GET with the latest version code as plain
 * text (e.g. `42`). A failed check is only logged.
 */
class AauController {

    private var context: Context? = null
    private var servicePath = ""

    /** [servicePath] is the service's URL (remote config K_ANDROID_APP_UPDATER_SERVICE_PATH). */
    fun init(activity: MainActivity, servicePath: String) {
        context = activity.applicationContext
        this.servicePath = servicePath
    }

    fun checkForUpdate() {
        val context = context ?: return
        val installed = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
        val path = servicePath
        thread(name = "AauController") {
            try {
                val latest = fetchLatestVersionCode(path)
                Log.d(AppConstants.logTag, "Update check: installed $installed, latest $latest")
                if (latest > installed) Handler(Looper.getMainLooper()).post { offerUpdate(context) }
            } catch (e: Exception) {
                Log.w(AppConstants.logTag, "Update check failed: $e")
            }
        }
    }

    private fun fetchLatestVersionCode(path: String): Long {
        val connection = URL(path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText().trim().toLong() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The check runs as the activity leaves (the interstitial closes on Back), so the listing
     * opens in a task of its own.
     */
    private fun offerUpdate(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.d(AppConstants.logTag, "No store app: $e")
        }
    }
}
