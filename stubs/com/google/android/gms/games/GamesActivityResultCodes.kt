// Stand-in for Play Games GamesActivityResultCodes (not the real SDK): the result codes the app reads.
package com.google.android.gms.games

object GamesActivityResultCodes {
    const val RESULT_RECONNECT_REQUIRED = 10001
}
