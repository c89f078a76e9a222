package com.fenmemex.android.utilities.languageUtils

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

object LocalizationUtility {

    /**
     * Sets the default locale and the context's resources configuration to the given language
     * ("ar" or "en"). The same context is returned; a null context is returned as-is.
     */
    @Suppress("DEPRECATION")
    fun wrapContextWithLanguage(context: Context?, language: String): Context? {
        if (context == null) {
            return context
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = Configuration(resources.configuration)
        if (isAtLeastVersion(Build.VERSION_CODES.N)) {
            LanguageContextWrapper.setSystemLocale(config, locale)
        } else {
            config.locale = locale
        }
        // Right-to-left for Arabic, left-to-right for English.
        config.setLayoutDirection(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        return context
    }

    fun isAtLeastVersion(version: Int): Boolean {
        return Build.VERSION.SDK_INT >= version
    }
}
