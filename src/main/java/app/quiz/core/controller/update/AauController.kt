package app.quiz.core.controller.update

import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import app.support.AppConstants
import app.support.UiHelper
import com.prirovex.milyoncu.view.MainActivity
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

/**
 * Asks the updater service for the latest version and, when it is newer than the installed one,
 * offers the store listing. The service answers a GET with the latest version code as plain
 * text (e.g. `42`). A failed check is only logged.
 */
class AauController {

    private var activity: WeakReference<MainActivity>? = null
    private var servicePath = ""

    /** [servicePath] is the service's URL (remote config K_ANDROID_APP_UPDATER_SERVICE_PATH). */
    fun init(activity: MainActivity, servicePath: String) {
        this.activity = WeakReference(activity)
        this.servicePath = servicePath
    }

    fun checkForUpdate() {
        val activity = activity?.get() ?: return
        val installed = PackageInfoCompat.getLongVersionCode(
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        )
        val path = servicePath
        thread(name = "AauController") {
            try {
                val latest = fetchLatestVersionCode(path)
                Log.d(AppConstants.logTag, "Update check: installed $installed, latest $latest")
                if (latest > installed) activity.runOnUiThread { offerUpdate(activity) }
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

    private fun offerUpdate(activity: MainActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        UiHelper.showSnackbarWithAction(
            activity,
            activity.getString(R.string.txt_update_available),
            AppConstants.snackbarDurationExtraLong,
            activity.getString(R.string.txt_update)
        ) { activity.openStoreListing() }
    }
}
