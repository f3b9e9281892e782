package app.quiz.core.log

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.support.AppConstants

object MyLog {

    /** Logs [msg] under the app's tag, prefixed with the package name; [toast] also shows it. */
    fun d(context: Context, msg: String, toast: Boolean) {
        Log.d(AppConstants.logTag, "${context.packageName}: $msg")
        if (toast) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
