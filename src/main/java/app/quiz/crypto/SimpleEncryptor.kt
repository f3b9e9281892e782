// Stand-in: the app hides some of its strings (the database asset name, the mail account) behind
// this class. Decoding them is out of scope, so decode() decodes nothing: it hands its argument
// back unchanged, and the hidden strings are opaque stand-in tokens.
package app.quiz.crypto

class SimpleEncryptor private constructor() {

    fun decode(s: String): String = s

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(key: String) = SimpleEncryptor()
    }
}
