package app.quiz.viewmodel

import androidx.lifecycle.ViewModel
import com.prirovex.milyoncu.view.RateDialogFragment

/** The rate dialog's step and the last rating shown. */
class RateViewModel : ViewModel() {
    var state = RateDialogFragment.RateState.INIT
    var stars = 0
}
