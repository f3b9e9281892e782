// Stand-in for Play services GoogleSignInOptions (not the real SDK): the options carry nothing.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {

    class Builder(options: GoogleSignInOptions) {
        fun build() = GoogleSignInOptions()
    }

    companion object {
        /** The Play Games sign-in options. */
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}
