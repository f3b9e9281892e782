// Stand-in for Play services RuntimeExecutionException (not the real SDK): wraps a failed task's cause.
package com.google.android.gms.tasks

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
