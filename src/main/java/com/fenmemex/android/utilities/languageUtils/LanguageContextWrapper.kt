/*
 * Wraps a Context and offers helpers that read or write a Configuration's locale. There is one
 * path for API 24 and up, which uses the locale list, and one for older versions, which uses the
 * single deprecated locale field.
 */
package com.fenmemex.android.utilities.languageUtils

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

class LanguageContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String): ContextWrapper {
            return LanguageContextWrapper(context)
        }

        @Suppress("DEPRECATION")
        private fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Returns the first, highest-priority entry of the locale list, which exists only from
            // API 24.
            return config.locales[0]
        }

        @Suppress("DEPRECATION")
        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale?) {
            // Overwrites the single legacy locale field; a null locale is passed through as is.
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
