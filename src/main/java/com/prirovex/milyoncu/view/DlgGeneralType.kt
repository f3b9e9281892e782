/*
 * Four kinds of general dialog: the default one, two permission requests and Google sign-out.
 */
package com.prirovex.milyoncu.view

/** What GeneralDialogFragment's buttons do. */
enum class DlgGeneralType {
    DLG_GENERAL_DEFAULT,
    DLG_GENERAL_PERMISSION_PUBLISH_ACTIONS,
    DLG_GENERAL_PERMISSION_USER_FRIENDS,
    DLG_GENERAL_GOOGLE_SIGN_OUT
}
