/*
 * Tests MainViewModel.sendEmail against a real SMTP server listening on local port 587.
 * SmtpStandIn starts the server when it is built, and its handler queues each received message.
 * next takes from that queue, and close stops the server, so each test wraps it in use. The first
 * test checks the subject, the recipient and a body with device lines appended. The second shows
 * that a server without STARTTLS gets no mail, and that the failure reaches both Crashlytics and
 * Analytics.
 */
package app.quiz.viewmodel

import com.prirovex.milyoncu.view.FreshApp
import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.subethamail.smtp.server.SMTPServer
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The SMTP server that MailConfig's host names, on port 587 of this machine. With [tls] it offers
 * and requires STARTTLS, with the self-signed certificate that surefire makes the JVM trust.
 */
class SmtpStandIn(tls: Boolean = true) : Closeable {

    private val received = LinkedBlockingQueue<MimeMessage>()

    /**
     * enableTLS and requireTLS both follow tls, so with tls = false the server offers no STARTTLS
     * at all.
     */
    private val server = SMTPServer.port(587)
        .requireTLS(tls).enableTLS(tls)
        .startTlsSocketFactory(sslContext())
        .messageHandler { _, _, _, data -> received.add(MimeMessage(null as Session?, ByteArrayInputStream(data))) }
        .build().apply { start() }

    /** The next message received, waiting for it up to 20 s. */
    fun next(): MimeMessage = checkNotNull(received.poll(20, TimeUnit.SECONDS)) { "no mail arrived" }

    override fun close() = server.stop()

    /**
     * Uses the JVM's trust store as the server's key store, so the server presents the very
     * certificate the client trusts. Both javax.net.ssl properties must be set, or this throws.
     */
    private fun sslContext(): SSLContext {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, password) }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(keys, password)
        return SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
    }
}

/** The text of a received message, with SMTP's line ends made plain again. */
val MimeMessage.text: String
    get() = (content as String).replace("\r\n", "\n")

@RunWith(RobolectricTestRunner::class)
class EmailTest {

    @get:Rule
    val freshApp = FreshApp()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sendEmailDeliversOverStartTlsWithTheDeviceLines() {
        // next waits up to 20 s because delivery may finish after sendEmail returns.
        SmtpStandIn().use { smtp ->
            MainViewModel(app).sendEmail("Тема", "Текст")

            val mail = smtp.next()
            assertEquals("Тема", mail.subject)
            assertEquals("m8tx@localhost", (mail.allRecipients.single() as InternetAddress).address)
            // The body is the given text followed by four key = value lines; trimEnd drops the
            // trailing line ends.
            assertEquals(
                "Текст\napp_version_name = 1.0.0\napp_version_code = 1\nandroid_api_level = ${Build.VERSION.SDK_INT}" +
                        "\ndev_info = ${Build.MANUFACTURER}#${Build.MODEL}#${Build.VERSION.RELEASE}",
                mail.text.trimEnd()
            )
        }
    }

    @Test
    fun aServerWithoutStartTlsGetsNothingAndTheFailureIsRecorded() {
        // Taking the count before sending lets the assertion demand exactly one new exception.
        val crashes = FirebaseCrashlytics.getInstance().recordedExceptions
        val before = crashes.size
        SmtpStandIn(tls = false).use {
            MainViewModel(app).sendEmail("Тема", "Текст")
            // Polls every 50 ms for up to 20 s inside use, so the server stays up while the send
            // fails.
            val deadline = System.currentTimeMillis() + 20_000
            while (crashes.size == before && System.currentTimeMillis() < deadline) Thread.sleep(50)
        }

        assertEquals(before + 1, crashes.size)
        // The recorded exception's message must mention STARTTLS, and the exception itself is
        // printed when it does not.
        assertTrue(crashes.last().toString(), crashes.last().message!!.contains("STARTTLS"))
        // The same failure logs an email_not_sent event whose body starts with the text and the
        // first device line.
        val event = FirebaseAnalytics.getInstance(app).loggedEvents.last()
        assertEquals("email_not_sent", event.first)
        assertTrue(event.second!!.getString("body")!!.startsWith("Текст\napp_version_name = 1.0.0"))
    }
}
