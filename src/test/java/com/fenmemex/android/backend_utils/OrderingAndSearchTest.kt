package com.fenmemex.android.backend_utils

import com.fenmemex.android.AppTest
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/** OrderingManager.order while unpaid, and SearchManager against the search back end stand-in. */
class OrderingAndSearchTest : AppTest() {

    private fun dish(key: String, premium: Boolean = false, time: Long = 0) =
        Dish().apply { this.key = key; this.premium = premium; timestamp = Date(time) }

    @Test
    fun unpaidOrderPutsFreeRecipesFirstNewestFirst() {
        val input = listOf(dish("f1", time = 1), dish("p1", true, 5), dish("f2", time = 3), dish("p3", true, 2),
            dish("p2", true, 4), dish("f3", time = 2))
        val ordered = OrderingManager.order(input).map { it.key }
        // free newest first, then the two newest premium ones; the rest (shuffled) after them
        assertEquals(listOf("f2", "f3", "f1", "p1", "p2", "p3"), ordered)
        assertEquals(listOf("f1", "p1", "f2", "p3", "p2", "f3"), input.map { it.key })
        // a single premium recipe, or none, loses nothing
        assertEquals(listOf("f1", "p1"), OrderingManager.order(listOf(dish("p1", true, 9), dish("f1", time = 1))).map { it.key })
        assertEquals(listOf("f2", "f1"), OrderingManager.order(listOf(dish("f1", time = 1), dish("f2", time = 2))).map { it.key })
    }

    @Test
    fun onlyTheNewestQueryDeliversAndAnEmptyOneSendsNothing() {
        val delivered = mutableListOf<List<String>>()
        var errors = 0
        val search = SearchManager(object : SearchInterface {
            override fun onSearchResultSuccess(dishes: List<Dish>) { delivered += dishes.map { it.key } }
            override fun onSearchResultError() { errors++ }
        })
        search.setDishes(listOf(dish("lentil_soup"), dish("kunafa"), dish("shakshuka")))
        search.search("soup")
        search.search("Kunafa ")
        pass()
        assertEquals(listOf(listOf("kunafa")), delivered)

        // clearing the box after typing: nothing is asked and the earlier answer is not shown
        search.search("shak")
        search.search("")
        pass()
        assertEquals(listOf(listOf("kunafa")), delivered)
        assertEquals(0, errors)  // waiting for the answer is no error
        val asked = mutableListOf<Any?>()
        FirebaseDatabase.getInstance().reference.child("search_v2/request").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { asked.addAll(snapshot.children.map { it.child("autocomplete").value }) }
            override fun onCancelled(error: DatabaseError) {}
        })
        pass(300)
        assertEquals(listOf("soup", "kunafa", "shak"), asked)
    }
}
