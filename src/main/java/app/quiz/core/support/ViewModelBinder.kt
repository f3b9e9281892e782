package app.quiz.core.support

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import app.support.AppConstants

object ViewModelBinder {

    /** Records which view model serves the activity; the activity observes it itself. */
    fun bind(activity: Activity, vm: ViewModel) {
        Log.d(AppConstants.logTag, "${activity.javaClass.simpleName} bound to ${vm.javaClass.simpleName}")
    }
}
