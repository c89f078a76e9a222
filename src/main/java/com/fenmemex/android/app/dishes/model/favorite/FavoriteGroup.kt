package com.fenmemex.android.app.dishes.model.favorite

import com.fenmemex.android.app.dishes.model.dish.Dish

// Structure to hold view data
class FavoriteGroup(
        var title: String?,    // The title of the group item
        var items: List<Dish>?,     // The items of the group
        var isExpanded: Boolean = false,  // Whether the group is expanded
)
