package app.quiz.core.ext

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives contexts the language of the app's strings, whatever the device's locale. */
object LocaleContextWrapper {

    private val appLocale = Locale("ru")

    /** A context whose resources resolve in Russian; [context] itself is left unchanged. */
    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(appLocale)
        return context.createConfigurationContext(config)
    }
}
