/*
 * Switches and persists the app language, keeping App.appLocalization, the stored language code
 * and the Lingver locale in step. changeToOtherLanguage toggles between Arabic and English or
 * applies a forced code. It then stores and applies that code through setNewLocale and restarts
 * the task at OnBoardingBaseActivity. The code lives under SharedPrefsService.APP_LANGUAGE in the
 * same default preferences file SharedPrefsService uses.
 */
package com.fenmemex.android.utilities.languageUtils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager

import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.on_boarding.OnBoardingBaseActivity
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.yariksoffice.lingver.Lingver

import java.util.Locale

class LocaleManager(
    context: Context
) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun changeToOtherLanguage(activity: Activity, forceLanguage : String? = null) {
        // Any current value other than "ar" toggles to Arabic.
        val toggledLanguage = when (App.appLocalization.value) {
            "ar" ->  {
                App.appLocalization = Language.ENGLISH
                "en"
            }
            else ->  {
                App.appLocalization = Language.ARABIC
                "ar"
            }
        }
        // A forced code wins over the toggle. "ar" sets ARABIC, anything else sets ENGLISH, but
        // the forced string itself is stored and applied, so "fr" is passed on as "fr".
        val lang =
            if (forceLanguage != null) {
                if (forceLanguage == "ar") {
                    App.appLocalization = Language.ARABIC
                    forceLanguage
                } else {
                    App.appLocalization = Language.ENGLISH
                    forceLanguage
                }
            } else toggledLanguage
        println("#LocaleManager.changeToOtherLanguage = $lang")
        App.localeManager!!.setNewLocale(activity, lang)
        // Finishing and restarting with NEW_TASK and CLEAR_TASK leaves no earlier screen in the
        // back stack.
        val intent = Intent(activity, OnBoardingBaseActivity::class.java)
        activity.finish()
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    fun setLocale(context: Context?): Context? {
        return updateResources(context, getLanguage())
    }

    fun setLocale(context: Context?, language: String): Context? {
        return updateResources(context, language)
    }

    private fun setNewLocale(context: Context, language: String): Context? {
        persistLanguage(language)
        return updateResources(context, language)
    }

    fun getLanguage(): String {
        // Falls back to "en" when nothing has been stored yet.
        return prefs.getString(SharedPrefsService.APP_LANGUAGE, Language.ENGLISH.value)!!
    }

    @SuppressLint("ApplySharedPref")
    private fun persistLanguage(language: String) { // commit() instead of apply(): the value is written synchronously
        prefs.edit().putString(SharedPrefsService.APP_LANGUAGE, language).commit()
    }

    /**
     * A null context skips Lingver and is returned unchanged; otherwise the same context is
     * returned after Lingver applies the language.
     */
    private fun updateResources(context: Context?, language: String): Context? {
        if (context != null) {
            Lingver.getInstance().setLocale(context, language)
        }
        return context
    }

    companion object {
        fun getLocale(res: Resources): Locale {
            val config = res.configuration
            // Below API 24 the deprecated single locale field is read; from 24 on, the first entry
            // of the locale list.
            return if (LocalizationUtility.isAtLeastVersion(Build.VERSION_CODES.N)) config.locales[0] else config.locale
        }
    }
}
