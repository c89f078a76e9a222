/*
 * Wraps the app's default SharedPreferences in a process-wide singleton with typed get, put,
 * remove and clear calls by string key. initializeSharedPrefsService must run before getInstance,
 * which throws until then. Writes use apply(), so in-memory values change at once and reach disk
 * asynchronously.
 */
package com.fenmemex.android.utilities.cachingUtils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPrefsService private constructor() {

    /**
     * Null only between construction and assignment in initializeSharedPrefsService; every
     * accessor dereferences it with !!.
     */
    private var preferences: SharedPreferences? = null

    companion object {

        const val USER_MAIL: String= "user_mail"
        const val APP_LANGUAGE: String= "cached_app_langage"
        const val ShowHelpMessage: String= "ShowHelpMessage"

        private var instance: SharedPrefsService? = null

        private const val NOT_INITIALIZED_ERROR = "Shared Preferences is not initialized"

        fun getInstance(): SharedPrefsService {
            return instance
                ?: throw IllegalStateException(NOT_INITIALIZED_ERROR)
        }


        /**
         * Each call builds a new instance and replaces any earlier one.
         */
        fun initializeSharedPrefsService(
            context: Context
        ) {
            instance = SharedPrefsService()
            instance!!.preferences =
                PreferenceManager.getDefaultSharedPreferences(
                    context
                )
        }
    }

    fun putStringValue(key: String, item: String) {
        preferences!!.edit().putString(key, item).apply()
    }

    /**
     * A null defaultValue throws NullPointerException before the lookup.
     */
    fun getIntegerValue(key: String, defaultValue: Int?): Int {
        return preferences!!.getInt(key, defaultValue!!)
    }

    fun putIntegerValue(key: String, item: Int) {
        preferences!!.edit().putInt(key, item).apply()
    }

    fun putBooleanValue(key: String, item: Boolean) {
        preferences!!.edit().putBoolean(key, item).apply()
    }

    fun getStringValue(key: String, defaultValue: String?): String? {
        return preferences!!.getString(key, defaultValue)
    }

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        return preferences!!.getBoolean(key, defaultValue)
    }

    fun removeValue(key: String) {
        preferences!!.edit().remove(key)
            .apply()
    }

    /**
     * Removes every key in the default preferences file, including the language code LocaleManager
     * stores there under APP_LANGUAGE.
     */
    fun clearSharedPrefs() {
        val editor = preferences!!.edit()
        editor.clear()
        editor.apply()
    }
}
