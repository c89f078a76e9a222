/*
 * Wraps a title and its dishes as a group for the expandable RecyclerView library.
 */
package com.fenmemex.android.app.dishes.model.favorite

import com.fenmemex.android.app.dishes.model.dish.Dish
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class FavoriteGroupModel(title: String?, items: List<Dish>?) : ExpandableGroup<Dish>(title, items)
