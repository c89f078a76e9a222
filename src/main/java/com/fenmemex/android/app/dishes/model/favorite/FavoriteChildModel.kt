/*
 * Holds one favorite dish, or null when none is set.
 */
package com.fenmemex.android.app.dishes.model.favorite

import com.fenmemex.android.app.dishes.model.dish.Dish

class FavoriteChildModel {
    var dish: Dish? = null
}
