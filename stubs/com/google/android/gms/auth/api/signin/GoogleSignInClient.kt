// Stand-in for Play services GoogleSignInClient (not the real SDK): sign-in state in local preferences.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context) {

    /** The sign-in screen's intent; its answer goes to [GoogleSignIn.getSignedInAccountFromIntent]. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** Succeeds with the last signed-in account, or fails with status 4 (sign-in required). */
    fun silentSignIn(): Task<GoogleSignInAccount> {
        val account = GoogleSignIn.getLastSignedInAccount(context)
            ?: return Tasks.forException(ApiException(4, "SIGN_IN_REQUIRED"))
        return Tasks.forResult(account)
    }

    /** Signs out: forgets the last signed-in account. */
    fun signOut(): Task<Void?> {
        GoogleSignIn.store(context, null)
        return Tasks.forResult(null)
    }
}
