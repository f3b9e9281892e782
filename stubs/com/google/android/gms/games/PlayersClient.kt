// Stand-in for Play Games PlayersClient (not the real SDK): the current player is the signed-in account.
package com.google.android.gms.games

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PlayersClient internal constructor(private val account: GoogleSignInAccount) {
    val currentPlayer: Task<Player>
        get() = Tasks.forResult(Player(account.id, account.displayName, account.photoUrl))
}
