// Stand-in for Play services GoogleSignIn (not the real SDK): the account lives in a preferences file.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Signed out until a sign-in result arrives. A result intent that carries [EXTRA_ID] and
 * [EXTRA_DISPLAY_NAME] (and optionally [EXTRA_PHOTO_URL]) signs that account in; any other
 * result fails with the status in [EXTRA_STATUS], or as a cancelled sign-in (status 12501).
 */
object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_ID = "signin.id"
    const val EXTRA_DISPLAY_NAME = "signin.displayName"
    const val EXTRA_PHOTO_URL = "signin.photoUrl"
    const val EXTRA_STATUS = "signin.status"

    private const val PREFS = "gms_signin_stub"

    // The application whose preferences hold the account; set by getClient.
    private var appContext: Context? = null

    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient {
        appContext = context.applicationContext
        return GoogleSignInClient(context.applicationContext)
    }

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString(EXTRA_ID, null) ?: return null
        return GoogleSignInAccount(
            id,
            prefs.getString(EXTRA_DISPLAY_NAME, null) ?: "",
            prefs.getString(EXTRA_PHOTO_URL, null)?.let(Uri::parse)
        )
    }

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ID)
        val name = data?.getStringExtra(EXTRA_DISPLAY_NAME)
        if (id == null || name == null) {
            return Tasks.forException(ApiException(data?.getIntExtra(EXTRA_STATUS, 12501) ?: 12501, "SIGN_IN_FAILED"))
        }
        val account = GoogleSignInAccount(id, name, data.getStringExtra(EXTRA_PHOTO_URL)?.let(Uri::parse))
        store(checkNotNull(appContext) { "GoogleSignIn.getClient was not called" }, account)
        return Tasks.forResult(account)
    }

    /** Saves [account] as the last signed-in one; null signs out. */
    internal fun store(context: Context, account: GoogleSignInAccount?) {
        val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear()
        if (account != null) {
            editor.putString(EXTRA_ID, account.id)
                .putString(EXTRA_DISPLAY_NAME, account.displayName)
                .putString(EXTRA_PHOTO_URL, account.photoUrl?.toString())
        }
        editor.apply()
    }
}
