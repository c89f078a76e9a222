package com.fenmemex.android.backend_utils

import com.fenmemex.android.AppTest
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.model.dish.RelatedRecipe
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Connections.getSimilarDishes / getDish over the recipes cached from the database. */
class ConnectionsTest : AppTest() {

    private fun dishRelatedTo(vararg names: String) = Dish().apply {
        names.forEach { n -> related.add(RelatedRecipe().apply { name = n }) }
    }

    @Test
    fun lookUpsInTheCache() {
        val connections = Connections.getInstance()
        pass()
        // related names match keys in any case, in cache order, once each; inactive and unknown ones are not found
        val similar = connections.getSimilarDishes(dishRelatedTo("SHAKSHUKA", "Kunafa", "kunafa", "mint_lemonade", "nothing"))
        assertEquals(listOf("kunafa", "shakshuka"), similar.map { it.key })
        // a key must match exactly
        assertEquals("Kunafa", connections.getDish("kunafa")!!.name)
        assertNull(connections.getDish("Kunafa"))
        assertNull(connections.getDish("mint_lemonade"))
    }

    @Test
    fun emptyCacheFindsNothing() {
        FirebaseDatabase.getInstance().reference.child(APIConstants.RECIPES).setValue(null)
        val connections = Connections.getInstance()
        pass()
        assertEquals(emptyList<Dish>(), connections.getSimilarDishes(dishRelatedTo("kunafa")))
        assertNull(connections.getDish("kunafa"))
    }
}
