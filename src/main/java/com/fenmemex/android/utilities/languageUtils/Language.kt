/*
 * Maps each supported app language to its code string, "ar" or "en".
 */
package com.fenmemex.android.utilities.languageUtils

enum class Language(val value: String) {
    ARABIC("ar"),
    ENGLISH("en");

     }
