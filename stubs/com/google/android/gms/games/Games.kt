// Stand-in for Play Games Games (not the real SDK): hands out the clients for a signed-in account.
package com.google.android.gms.games

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Games {
    fun getAchievementsClient(context: Context, account: GoogleSignInAccount) = AchievementsClient(GamesStore(context, account))

    fun getLeaderboardsClient(context: Context, account: GoogleSignInAccount) = LeaderboardsClient(GamesStore(context, account))

    fun getPlayersClient(context: Context, account: GoogleSignInAccount) = PlayersClient(account)

    fun getGamesClient(context: Context, account: GoogleSignInAccount) = GamesClient()
}
