/*
 * Connections is a lazily created singleton. On construction it subscribes to the Realtime
 * Database recipes node and keeps the last parsed dish list in memory. Each change is parsed by
 * Dish.parseDishList, replaces the cache, and is passed to the one registered DishesInterface as
 * an update, or as an error when the list is null or empty. getRecipe registers that callback and
 * replays the cache, while getDish and getSimilarDishes search the cache synchronously, so they
 * find nothing until the first snapshot is parsed. clearConnections detaches the listener and
 * drops the instance.
 */
package com.fenmemex.android.backend_utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.fenmemex.android.app.dishes.model.dish.Dish
import java.util.ArrayList
import java.util.HashSet

class Connections private constructor() {

    private var gettingRecipeQuery: ListenerRegistration? = null
    private var database: DatabaseReference?

    private var lastDishes: List<Dish>? = null
    private var dishesInterface: DishesInterface? = null

    private var context: Context? = null
    private val activeRecipes = HashSet<String?>()
    private val freeRecipes = HashSet<String?>()

    // Registers the callback and hands it the cached dishes, if any
    fun getRecipe(dishesInterface: DishesInterface) {
            // Only one callback is held, so a later call replaces the earlier receiver.
            this.dishesInterface = dishesInterface
            // Replaying the cache lets a caller that registers after the first snapshot get data
            // without waiting for the next change. Before any snapshot, nothing is sent.
            lastDishes?.let { dishes -> dishesInterface.onDishesUpdate(dishes) }
    }

    private val fireStoreSnapShotListener: EventListener<QuerySnapshot> =
        object : EventListener<QuerySnapshot> {
            override fun onEvent(
                snapshot: QuerySnapshot?,
                e: FirebaseFirestoreException?
            ) {
                Dish.parseFirestoreDishList(snapshot, object : Dish.ParseInterface {
                    override fun onParsedFinish(list: List<Dish>?) {
                        lastDishes = list
                        if (dishesInterface != null) {
                            if (list != null && list.isNotEmpty()) {
                                println("#Migration: Connections.onDataChange, start the process.....")
                                dishesInterface!!.onDishesUpdate(list)
                            } else {
                                dishesInterface!!.onDishesError()
                            }
                        }
                    }
                })
            }
        }

    private val RecipeListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Dish.parseDishList(dataSnapshot, object : Dish.ParseInterface {
                override fun onParsedFinish(list: List<Dish>?) {
                    // The cache is replaced even by null or an empty list, so lookups then return
                    // nothing.
                    lastDishes = list
                    if (dishesInterface != null) {
                        // An empty parse counts as an error: a snapshot yielding 0 dishes calls
                        // onDishesError, not onDishesUpdate with an empty list.
                        if (list != null && list.isNotEmpty()) {
                            println("#Migration: Connections.onDataChange, start the process.....")
                            dishesInterface!!.onDishesUpdate(list)
                        } else {
                            dishesInterface!!.onDishesError()
                        }
                    }
                }
            })
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Cancellation leaves lastDishes untouched, so lookups keep serving the previous data.
            dishesInterface?.onDishesError()
        }

    }

    private val ActiveRecipeListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            for (ds in dataSnapshot.children)
                activeRecipes.add(ds.key)
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    }

    private val FreeRecipeListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            for (ds in dataSnapshot.children)
                freeRecipes.add(ds.key)
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    }

    init {
        // This runs once per instance. The listener fires with the current value of the recipes
        // child and again on every change under it.
        database = FirebaseDatabase.getInstance().reference

        database?.child(APIConstants.RECIPES)?.addValueEventListener(RecipeListener)
    }

    fun removeListeners() {
        // init always assigns database, so the non-null assertion holds for any constructed
        // instance. Removing the same listener object that init attached is what stops further
        // callbacks.
        database!!.child(APIConstants.RECIPES).removeEventListener(RecipeListener)
    }

    // Gets list of related recipes and returns their dish objects
    fun getSimilarDishes(targetDish: Dish): List<Dish> {
        val dishes: MutableList<Dish> = ArrayList()
        lastDishes?.let { dishList ->
            for (dish in dishList) {
                // A cached dish matches when any related entry's name equals its key ignoring
                // case, so the name "Pasta" matches the key "pasta". Results follow cache order,
                // not related order, and each cached dish is added at most once.
                targetDish.related.firstOrNull {
                    it.name.equals(dish.key, ignoreCase = true)
                }?.let { dishes.add(dish) }
            }
        }
        return dishes
    }

    // Given key of a food item returns the corresponding dish object
    fun getDish(key: String): Dish? {
        lastDishes?.let { dishList ->
            for (dish in dishList) {
                // This comparison is exact and case-sensitive, unlike getSimilarDishes, and the
                // first match in cache order wins.
                if (dish.key == key) {
                    return dish
                }
            }
        }
        return null
    }

    companion object {
        private var INSTANCE: Connections? = null

        fun getInstance(): Connections{
            if (INSTANCE == null) {
                // The first call constructs the instance, which also attaches the recipes
                // listener.
                INSTANCE = Connections()
                return INSTANCE as Connections
            }
            return INSTANCE as Connections
        }

        fun clearConnections() {
            // The old instance is detached first so it stops updating. The next getInstance builds
            // a fresh one with an empty cache and no callback.
            INSTANCE?.removeListeners()
            INSTANCE = null
        }
    }
}
