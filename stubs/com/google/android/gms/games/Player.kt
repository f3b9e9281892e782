// Stand-in for Play Games Player (not the real SDK): id, name and icon of a player.
package com.google.android.gms.games

import android.net.Uri

/** The account photo serves as both the icon and the hi-res image. */
class Player(val playerId: String, val displayName: String, val iconImageUri: Uri?) {

    val hiResImageUri: Uri?
        get() = iconImageUri

    fun hasIconImage(): Boolean = iconImageUri != null
}
