package app.quiz.game.viewmodel.event

/** A request to write an email to [email]. */
class DialogParams(val email: String)
