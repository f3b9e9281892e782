// Stand-in for the ad SDK's obfuscated disposable (not the real SDK): GameFragment's ad session handle.
package k.a.a.a.a

/** An ad session that can be disposed. */
interface a {
    /** Disposes the session. */
    fun a()
}
