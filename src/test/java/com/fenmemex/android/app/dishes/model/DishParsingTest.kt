/*
 * Checks Dish.parseDishList against recipe maps written to the Firebase Realtime Database instance
 * the tests run on. parse() writes a map under one node, listens for that node's value, passes the
 * snapshot to the parser and returns the list its callback gives. The single test puts one
 * complete recipe beside variants that each change one field. It then checks which recipes
 * survive, how the Arabic fields fall back, and how steps are split into the list and the footer.
 */
package com.fenmemex.android.app.dishes.model

import com.fenmemex.android.AppTest
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Dish.parseDish through the list parser, on recipes stored in the database stand-in. */
class DishParsingTest : AppTest() {

    /**
     * Holds a recipe with every field set; the extra pairs replace defaults key by key, and a pair
     * with a null value keeps its key with null.
     */
    private fun recipe(vararg extra: Pair<String, Any?>) = mutableMapOf<String, Any?>(
        "active" to true, "name" to "Tabbouleh", "category" to "Salad", "difficulty" to "1",
        "servings" to "3", "timestamp" to 1700000000000L, "cook_time" to "0 mins", "prep_time" to "15 mins",
    ).apply { putAll(extra) }

    /** Stores [recipes] under a node, reads the node back as the app does and parses it into the list. */
    private fun parse(recipes: Map<String, Any?>): List<Dish> {
        val node = FirebaseDatabase.getInstance().reference.child("parse_test")
        // The value listener fires later, during the passes below, not inside setValue.
        node.setValue(recipes)
        var parsed: List<Dish>? = null
        node.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { Dish.parseDishList(snapshot) { parsed = it } }
            override fun onCancelled(error: DatabaseError) {}
        })
        // Polls up to ten times with pass(500) until the callback has run; the !! then fails if it
        // never did.
        for (i in 1..10) if (parsed == null) pass(500)
        return parsed!!
    }

    @Test
    fun keepsActiveWholeRecipesAndFillsArabicFromEnglish() {
        val dishes = parse(mapOf(
            "tabbouleh" to recipe(
                "premium" to "true",
                "ingredients" to listOf(mapOf("amount" to "1", "unit" to "cup", "full_name" to "parsley"),
                    mapOf("amount" to "2", "unit" to "tbsp", "full_name" to "bulgur", "full_name_ar" to "برغل")),
                "steps" to mapOf(
                    "1" to mapOf("text" to "Chop.", "media" to listOf(mapOf("type" to "image", "image_2x" to "a.png"))),
                    "2" to mapOf("text" to "Mix.", "text_ar" to "اخلط."),
                    "end" to mapOf("text" to "Serve cold.")),
                "related" to mapOf("fattoush" to "Fattoush Salad")),
            "inactive" to recipe("active" to false),
            "no_active" to recipe("active" to null),
            "servings_as_number" to recipe("servings" to 3L),
            "no_timestamp" to recipe("timestamp" to null),
        ))
        // Only tabbouleh survives. The inactive recipe, the one with null active, the one with
        // numeric servings and the one without a timestamp are each left out.
        assertEquals(listOf("tabbouleh"), dishes.map { it.key })
        val d = dishes[0]
        assertTrue(d.premium)
        // The servings text "3" becomes 3 for both the current and the initial servings.
        assertEquals(3, d.servings); assertEquals(3, d.initialServing)
        // Arabic texts fall back to the English ones
        assertEquals("Tabbouleh", d.nameAr)
        assertEquals("0 mins", d.cook_time_ar); assertEquals("15 mins", d.prep_time_ar)
        assertEquals(listOf("parsley", "برغل"), d.ingredients.map { it.full_name_ar })
        // numbered steps in order, "end" to the footer
        assertEquals(listOf("Chop." to "Chop.", "Mix." to "اخلط."), d.steps.map { it.text to it.text_ar })
        assertEquals("a.png", d.steps[0].media.single().image_2x)
        assertEquals("Serve cold.", d.dishFooter.lastStep.text)
        assertEquals("Serve cold.", d.dishFooter.lastStep.text_ar)
        // Each related entry becomes its key as name and its value as dishName.
        assertEquals(listOf("fattoush" to "Fattoush Salad"), d.related.map { it.name to it.dishName })
    }
}
