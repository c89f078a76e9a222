/*
 * getArabicString turns fixed English labels for dish categories and units into Arabic, but only
 * when App.appLocalization is ARABIC; otherwise it returns its input. getArabicStringTime replaces
 * time words whatever the setting.
 */
package com.fenmemex.android.utilities.languageUtils

import com.fenmemex.android.base_compounds.App

object StringMapper {

    fun getArabicStringTime(timeVal : String?): String{
        // "mins" and "hours" are replaced before "min" and "hour", so the longer words are not
        // left with a trailing "s". For example, "10 mins" becomes 10 followed by the Arabic
        // minute word. A null input yields "".
        return timeVal?.replace("mins","دقيقة")?.replace("min","دقيقة")?.replace("hours","ساعات")?.replace("hour","ساعة")?:""
    }

    fun getArabicString(englishValue : String): String{

        if (App.appLocalization == Language.ARABIC) {
            // Matching runs on the lowercased input, so "Dessert" maps like "dessert"; unmatched
            // values come back in their original case.
            return when (englishValue.toLowerCase()) {
                "main" -> "الأطباق الرئيسية"
                "dessert" -> "الحلويات"
                "kg" -> "كغم"
                "g" -> "غم"
                "cup" -> "كوب"
                "cups" -> "أكواب"
                "ml" -> "ملل"
                "l" -> "لتر"
                "tbsp" -> "م.ك."
                "tsp" -> "م.ص."
                "drink" -> "المشروبات"
                "salad" -> "السلطات"
                "soup","soap" -> "الشوربات"
                "hot side dish" -> "أطباق جانبية ساخنة"
                "cold side dish" -> "أطباق جانبية باردة"
                "pickle" -> "المخللات"
                "breakfast" -> "الإفطار"
                "jam" -> "المربّى"
                "sauce","sauces" -> "الصلصات"
                "Drink" -> "المشروبات"
                else -> englishValue
            }

        } else{
            return englishValue
        }


    }

}
