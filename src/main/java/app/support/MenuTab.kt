package app.support

import app.quiz.viewmodel.MainViewModel

/** One tab of the menu, bound to the app's view model. MainViewModel makes three in its init. */
class MenuTab(val viewModel: MainViewModel)
