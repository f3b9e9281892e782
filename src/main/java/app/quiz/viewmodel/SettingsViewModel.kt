package app.quiz.viewmodel

import androidx.lifecycle.ViewModel

/** The feedback dialog's "select an answer" warning, kept across recreation. */
class SettingsViewModel : ViewModel() {
    var isSelectNotifVisible = false
}
