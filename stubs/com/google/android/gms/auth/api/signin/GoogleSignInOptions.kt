// Stand-in for Play services GoogleSignInOptions (not the real SDK): the options carry nothing.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {

    class Builder(options: GoogleSignInOptions) {
        /** Builds the options. */
        fun a() = GoogleSignInOptions()
    }

    companion object {
        /** The Play Games sign-in options. */
        val s = GoogleSignInOptions()
    }
}
