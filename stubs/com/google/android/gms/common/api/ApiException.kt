// Stand-in for Play services ApiException (not the real SDK): a failed call with its status code.
package com.google.android.gms.common.api

/** The message starts with "<code>: ", as the real one does. */
class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
