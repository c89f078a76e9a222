/*
 * Applies the app-wide language in App.appLocalization to every activity that extends this class.
 * attachBaseContext runs first and hands super a context wrapped by LanguageContextWrapper.
 * onCreate then rereads the cached preference, applies the language before and after
 * super.onCreate, and stores the screen width in App.deviceWidth. Each step has its own try/catch,
 * so a failure only prints a stack trace.
 */
package com.fenmemex.android.base_compounds

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenmemex.android.utilities.ScreenUtils
import com.fenmemex.android.utilities.languageUtils.LanguageContextWrapper
import com.fenmemex.android.utilities.languageUtils.LocalizationUtility

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the cast or the read fails, the previous appLocalization stays in use.
        try {
            (application as App).handleLanguageValue(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            println("#Local: Setting the local for BaseActivity.oncreate = " + App.appLocalization.value)
            LocalizationUtility.wrapContextWithLanguage(this, App.appLocalization.value)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onCreate(savedInstanceState)

        try {
            println("#Local: Setting the local for BaseActivity.oncreate = " + App.appLocalization.value)
            LocalizationUtility.wrapContextWithLanguage(this, App.appLocalization.value)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // App.deviceWidth keeps its 1440 default only until the first activity is created.
        App.deviceWidth = ScreenUtils.getScreenWidth(this)
    }

    override fun attachBaseContext(newBase: Context?) {

        try {
            LocalizationUtility.wrapContextWithLanguage(newBase, App.appLocalization.value)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With a null base, super.attachBaseContext is not called at all.
        if (newBase != null) {
            println("#Local: Setting the local for BaseActivity.attachBaseContext = " + App.appLocalization.value)

            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, App.appLocalization.value))
        } else {
            println("#Local: Setting the local for BaseActivity.attachBaseContext null")
        }


    }

}
