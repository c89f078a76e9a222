/*
 * Checks the filter rules outside any screen. A DishesAdapter is given four dishes and filtered
 * with lists of FilterItem, and the rows it would show are read by binding each position into one
 * shared holder. FilterManager's applied-filter text is checked separately under Arabic
 * localization.
 */
package com.fenmemex.android.app.dishes

import android.widget.FrameLayout
import com.fenmemex.android.AppTest
import com.fenmemex.android.app.dishes.model.FilterItem
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.ui.dishes_filter.FilterManager
import com.fenmemex.android.app.dishes.ui_adpaters.DishesAdapter
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import org.junit.Assert.assertEquals
import org.junit.Test

/** DishesAdapter.filterDishes and FilterManager's applied-filter text. */
class FilterRulesTest : AppTest() {

    /**
     * Names beginning with diff_ act as difficulty choices; in the dishes below, easy matches "1",
     * medium "2" and hard "3". Every other name acts as a category.
     */
    private fun filters(vararg names: String) = names.map { FilterItem(it) }

    @Test
    fun filterMatchesAnyChosenCategoryAndAnyChosenDifficulty() {
        val dishes = listOf(Dish("", "soup1", "Soup", "1", "", ""), Dish("", "soup3", "Soup", "3", "", ""),
            Dish("", "egg1", "Breakfast", "1", "", ""), Dish("", "main2", "Main", "2", "", ""))
        val adapter = DishesAdapter(null, 100, 100, app)
        adapter.setNewData(dishes)
        // One holder is bound again for every position, so only the dish tag left by each bind is
        // read.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 1)
        // the rows the grid would show: each bound row tags its view with its dish
        val shown = { (0 until adapter.itemCount).map { adapter.onBindViewHolder(holder, it); (holder.itemView.tag as Dish).name } }

        // filterDishes returns false when something matches and true when nothing does (see
        // below). Categories combine with "or": Soup or Breakfast keeps three of the four dishes.
        assertEquals(false, adapter.filterDishes(filters("Soup", "Breakfast")))
        assertEquals(listOf("soup1", "soup3", "egg1"), shown())
        adapter.filterDishes(filters("diff_hard", "diff_medium"))
        assertEquals(listOf("soup3", "main2"), shown())
        // Categories and difficulties combine with "and". Soup or Main, together with easy or
        // medium, keeps soup1 (1) and main2 (2) and drops soup3 for being hard.
        adapter.filterDishes(filters("Soup", "Main", "diff_easy", "diff_medium"))
        assertEquals(listOf("soup1", "main2"), shown())
        assertEquals(true, adapter.filterDishes(filters("Breakfast", "diff_hard")))
        assertEquals(listOf<String>(), shown())
        adapter.clearFilter()
        // clearFilter brings back all four dishes in their original order.
        assertEquals(listOf("soup1", "soup3", "egg1", "main2"), shown())
    }

    @Test
    fun appliedTextNamesCategoriesInArabicAndDifficultyByItsLabel() {
        // Sets the app-wide localization, so category names come out in Arabic while the
        // difficulty keeps its English label, Hard.
        App.appLocalization = Language.ARABIC
        assertEquals("Filters applied: الشوربات, الأطباق الرئيسية, Hard",
            FilterManager.getFilterAppliedText(app, filters("Soup", "Main", "diff_hard")).toString())
    }
}
