package app.quiz.game.model

import android.graphics.drawable.Drawable

/** A player as the menus show it: name, points text and avatar. */
class PlayerInfo(val name: String, val points: String, val image: Drawable?)
