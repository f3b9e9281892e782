package app.support

/**
 * The mail account of the question reports, as opaque tokens for SimpleEncryptor. These are
 * stand-in values: the host token names this machine, so that a local SMTP server receives the
 * mail in tests.
 */
object MailConfig {
    const val encryptedUser = "k3v9@localhost"
    const val encryptedPassword = "Zq7wR2pL"
    const val encryptedRecipient = "m8tx@localhost"
    const val encryptedHost = "localhost"
}
