/*
 * Builds locale-wrapped contexts and picks a default language; setLocale also changes the JVM
 * default locale and records currentLang, so its effect is process-wide.
 */
package app.lotto.bestgame

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /** The language in force since the last setLocale. */
    var currentLang: String? = null

    fun setLocale(context: Context, lang: String): Context {
        currentLang = lang
        val locale = Locale(lang)
        Locale.setDefault(locale)
        // Copies the configuration so the passed context's own resources stay unchanged; only the
        // returned context carries the new locale.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /** The device language when the app has it (ru), otherwise en. */
    fun getLocale(context: Context): String =
        if (context.resources.configuration.locales[0].language == "ru") "ru" else "en"
}
