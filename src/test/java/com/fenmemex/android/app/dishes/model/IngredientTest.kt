package com.fenmemex.android.app.dishes.model

import com.fenmemex.android.AppTest
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Ingredient.calculateNewAmount: the amount text for another number of servings. */
class IngredientTest : AppTest() {

    /** [amount] [unit] written for [from] servings, shown for [to]; spaces collapsed as the screen shows them. */
    private fun scale(amount: String?, unit: String?, from: Int, to: Int) = Ingredient().also {
        it.amount = amount; it.unit = unit
    }.calculateNewAmount(from, to, app)?.trim()?.replace(Regex("\\s+"), " ")

    @Test
    fun fractionsAndPlainUnits() {
        assertEquals("3", scale("1 1/2", "", 2, 4))
        assertEquals("1/3", scale("2/3", "", 2, 1))
        assertEquals("1 3/4 head", scale("3 1/2", "head", 4, 2))
        assertEquals("3", scale("2.95", "", 1, 1))           // near-whole rounds up
        assertEquals("1/2", scale("x 1/2", "", 1, 1))         // an unreadable whole part is left out
        assertEquals("", scale("pinch", "", 1, 2))            // so is an unreadable amount
        assertEquals("3", scale("1.5", null, 1, 2))           // no unit in the data
        assertEquals("8 pieces", scale("7.6", "pieces", 1, 1)) // other units: whole numbers
        assertNull(scale("", "g", 1, 2))
        assertNull(scale(null, "g", 1, 2))
        App.appLocalization = Language.ARABIC                 // Arabic puts the fraction first
        assertEquals("1/2 1", scale("3", "", 2, 1))
    }

    @Test
    fun spoonsTurnToCupsGramsToKilosLitres() {
        assertEquals("6 tsp", scale("3", "tsp", 1, 2))
        assertEquals("1/4 cup", scale("6", "tsp", 1, 2))       // 12 tsp
        assertEquals("1 1/2 cups", scale("36", "tsp", 1, 2))  // 72 tsp
        assertEquals("4 tbsp", scale("2", "TBSP ", 1, 2))
        assertEquals("1 cup", scale("8", "tbsp", 1, 2))        // 16 tbsp
        assertEquals("1 1/2 cups", scale("12", "tbsp", 1, 2))
        assertEquals("1 cup", scale("1/2", "cup", 1, 2))
        assertEquals("250 g", scale("500", "g", 2, 1))
        assertEquals("1 kg", scale("500", "g", 1, 2))
        assertEquals("1.5 kg", scale("750", "g", 1, 2))
        assertEquals("0.8 kg", scale("1.5", "kg", 2, 1))
        assertEquals("3 L", scale("1.5", "L", 1, 2))
        assertEquals("2.3 L", scale("1.5", "l", 2, 3))
    }
}
