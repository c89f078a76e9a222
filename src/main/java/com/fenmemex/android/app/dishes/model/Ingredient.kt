/*
 * Rescales an ingredient's text amount from one serving count to another and formats it for
 * display. calculateNewAmount parses a whole number, a fraction or a mixed number into a float and
 * scales it. It then picks a format by unit: teaspoons and tablespoons may become cups, grams from
 * 1000 become kilograms, and other units get decimal or whole-number output. Cup, spoon and
 * unitless values go through adjustFinalNumber, which snaps the remainder to a common fraction and
 * orders the parts by the app language.
 */
package com.fenmemex.android.app.dishes.model

import android.content.Context
import com.fenmemex.android.R
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import java.io.Serializable
import java.util.Locale
import kotlin.math.roundToInt

@Suppress("UNCHECKED_CAST")
class Ingredient: Serializable {
    @JvmField
    var amount: String? = null

    @JvmField
    var unit: String? = null

    @JvmField
    var full_name: String? = null
    @JvmField
    var full_name_ar: String? = null

    fun calculateNewAmount(
            initialServingCount: Int,
            requiredServingCount: Int,
            context: Context): String? {

        // A null or empty amount skips everything below and returns null.
        amount?.let {

            if (it.isNotEmpty()) {
                // Splits on single spaces after trimming, so "1 1/2" gives ["1","1/2"], which
                // becomes 1 + 0.5 = 1.5; text with any other token count matches no branch below
                // and stays 0.
                val partsArray = it.trim { c -> c <= ' ' }.split(" ".toRegex()).toTypedArray()
                var amountValue = 0f
                if (it.contains("/") && partsArray.size == 1) {
                    amountValue = gerFractionFromString(partsArray[0])
                }
                if (it.contains("/") && partsArray.size == 2) {
                    try {
                        amountValue = partsArray[0].toFloat()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    amountValue += gerFractionFromString(partsArray[1])
                }
                if (!it.contains("/") && partsArray.size == 1) {
                    try {
                        // An unreadable amount such as "pinch" is logged and counts as 0.
                        amountValue += partsArray[0].toFloat()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

               // Example: 1.5 for 2 servings scaled to 4 gives 0.75 * 4 = 3.0; a zero
               // initialServingCount yields Infinity or NaN rather than an exception.
               amountValue = amountValue / initialServingCount * requiredServingCount
                // Spoon units are matched trimmed and case-insensitively, while cup, g, kg and
                // head below compare exactly.
                if (unit?.trim()?.equals("tsp", ignoreCase = true) == true) {
                    return convertTSPtoCUPS(amountValue, context)
                }
                if (unit?.trim()?.equals("tbsp", ignoreCase = true) == true) {
                    return convertTBSPtoCUPS(amountValue, context)
                }

                if (unit.equals("cup")) {
                    var str = ""
                    if (amountValue > 1.01) {
                        str = adjustFinalNumber(amountValue) + " " + context.getString(R.string.cups)
                    } else {
                        str = adjustFinalNumber(amountValue) + " " + context.getString(R.string.cup)
                    }
                    return str
                }
                if (unit.equals("g")) {
                    // Grams print rounded to a whole number; 1500 g becomes 1.5 kg.
                    if (amountValue < 1000) {
                        return " " + String.format(Locale.CANADA, "%.0f " + context.getString(R.string.g), amountValue)
                    } else if (amountValue >= 1000) {
                        return " " + getFloatFormatedValue(R.string.Kg, (amountValue / 1000), context)
                    }
                }
                if (unit.equals("kg")) {
                    return " " + getFloatFormatedValue(R.string.Kg, amountValue, context)
                }

                // Unitless or head amounts keep fraction text, so 2.5 becomes " 2 1/2 " followed
                // by the unit, if any.
                if (unit.isNullOrEmpty() || unit == "" || unit.equals("head")) {
                    return adjustFinalNumber(amountValue) + " " + unit.orEmpty()
                } else {
                    // Litres may show one decimal, and any other unit is rounded to a whole
                    // number, so 12.6 ml prints " 13 ml".
                    return if (unit.equals("L", ignoreCase = true)) {
                        " " + getFloatFormatedValue(R.string.leters, amountValue, context)
                    } else {

                        " " + String.format(Locale.CANADA, "%.0f %s", amountValue, unit)
                    }
                }
            }
        }

        return null
    }

    /**
     * Whole values print without decimals (2.0 gives "2") and others with one decimal (1.5 gives
     * "1.5"), followed by the unit label.
     */
    private fun getFloatFormatedValue(unitRes: Int, requiredValue: Float, context: Context) = if (requiredValue == requiredValue.roundToInt().toFloat()) {
        String.format(Locale.CANADA, "%s " + context.getString(unitRes), requiredValue.roundToInt())
    } else {
        String.format(Locale.CANADA, "%.1f " + context.getString(unitRes), requiredValue)
    }

    private fun convertTSPtoCUPS(amount: Float, context: Context): String {
        // Below 12 tsp, a quarter cup at 48 tsp per cup, the amount stays in teaspoons; 24 tsp
        // gives 0.5, shown as 1/2 cup.
        if (amount < 12) {
            return adjustFinalNumber(amount) + " " + context.getString(R.string.tsp)
        } else {
            var str = ""
            if (amount > 48.01) {
                str = adjustFinalNumber(amount / 48) + " " + context.getString(R.string.cups)
            } else {
                str = adjustFinalNumber(amount / 48) + " " + context.getString(R.string.cup)
            }
            return str
        }
    }

    private fun convertTBSPtoCUPS(amount: Float, context: Context): String {
        // Below 8 tbsp, half a cup at 16 tbsp per cup, the amount stays in tablespoons; 24 tbsp
        // gives 1.5, shown as 1 1/2 cups.
        if (amount < 8) {
            return adjustFinalNumber(amount) + " " + context.getString(R.string.tbsp)
        } else {
            var str = ""
            if (amount > 16.01) {
                str = adjustFinalNumber(amount / 16) + " " + context.getString(R.string.cups)
            } else {
                str = adjustFinalNumber(amount / 16) + " " + context.getString(R.string.cup)
            }
            return str
        }
    }

    /**
     * The result starts with a space; a remainder of 0.94 or more rounds up (2.96 gives " 3"), and
     * a value under 1 shows only its fraction (0.33 gives " 1/3").
     */
    private fun adjustFinalNumber(amount: Float): String {
        val intValue = amount.toInt()
        val decimalValue = amount - intValue
        if (decimalValue >= 0.94) {
            return " " + (intValue + 1)
        } else if (intValue == 0) {
            return " " + roundOffFraction(decimalValue)
        } else {
             // Arabic puts the fraction first, so 1.5 gives " 1/2 1".
             return if (App.appLocalization == Language.ARABIC) {
                 " " + roundOffFraction(decimalValue) + " " + intValue
             } else {
                 " $intValue ${roundOffFraction(decimalValue)}"
             }
        }
    }

    /**
     * "3/4" gives 0.75; non-numeric parts throw NumberFormatException, which calculateNewAmount
     * does not catch around these calls.
     */
    private fun gerFractionFromString(fractionString: String): Float {
        val fractionArray = fractionString.trim { it <= ' ' }.split("/".toRegex()).toTypedArray()
        return fractionArray[0].toFloat() / fractionArray[1].toFloat()
    }

    /**
     * Maps a remainder to a fraction band; under 0.01 yields no fraction text.
     */
    private fun roundOffFraction(decimal: Float): String {
        val d = decimal.toDouble()
        return when {

            d < 0.01 -> ""
            d >= 0.01 && d < 0.19 -> "1/8"
            d >= 0.19 && d < 0.3 -> "1/4"
            d >= 0.3 && d < 0.36 -> "1/3"
            d >= 0.36 && d < 0.44 -> "3/8"
            d >= 0.44 && d < 0.57 -> "1/2"
            d >= 0.57 && d < 0.65 -> "5/8"
            d >= 0.65 && d < 0.71 -> "2/3"
            d >= 0.71 && d < 0.82 -> "3/4"
            d >= 0.82 && d < 0.94 -> "7/8"
            else -> "1"
        }

    }
}
