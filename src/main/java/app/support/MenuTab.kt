package app.support

import app.quiz.viewmodel.MainViewModel

/** One tab of the menu. MainViewModel makes three in its init; nothing reads them. */
class MenuTab(@Suppress("UNUSED_PARAMETER") viewModel: MainViewModel)
