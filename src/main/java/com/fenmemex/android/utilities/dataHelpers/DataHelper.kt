/*
 * Holds a tag constant and a global, mutable Dish list that stays null until some caller assigns
 * it.
 */
package com.fenmemex.android.utilities.dataHelpers

import com.fenmemex.android.app.dishes.model.dish.Dish

import java.util.ArrayList

object DataHelper {

    const val tag = "#Migration :"

    var migratedDishes : ArrayList<Dish>? = null
}
