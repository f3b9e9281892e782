// Stand-in for Play services GoogleSignInAccount (not the real SDK): the signed-in user's id, name and photo.
package com.google.android.gms.auth.api.signin

import android.net.Uri

/** The Play Games player made from this account has the same id, name and photo. */
class GoogleSignInAccount(val id: String, val displayName: String, val photoUrl: Uri?)
