/*
 * Robolectric tests of the main screen's recipe grid, its search box and its filter screen, driven
 * by clicks and typed text on a launched AppBaseActivity. The recipes come from the database that
 * the test base prepares, and one test writes to it and expects the grid to reload. The helpers
 * read lists row by row, scrolling to each row first, because a RecyclerView only binds the rows
 * near its visible area. After each action, pass() lets posted work settle before any view is
 * checked. The filter tests open DishesFilterFragment from the grid, tap category cells and
 * difficulty buttons, and confirm with the done button.
 */
package com.fenmemex.android.app.dishes

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.app.dishes.ui.dishes_filter.DishesFilterFragment
import com.fenmemex.android.backend_utils.APIConstants
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The main screen's grid, its search and its filter, as the user works them (jobs 3, 5 and 6). */
class DishesListTest : AppTest() {

    /**
     * A returning user with the default language, placed on the main screen.
     */
    private fun mainScreen(): AppBaseActivity { returningUser(); return launch(AppBaseActivity::class.java) }

    /** Every row of a list as the user sees it once scrolled to, in order. */
    private fun rows(a: AppBaseActivity, listId: Int): List<View> {
        val list = a.findViewById<RecyclerView>(listId)
        // Scrolls to each position and passes 200 before asking for that row's holder. A row that
        // has not been laid out has no holder, so the !! would fail. The result follows adapter
        // order.
        return (0 until list.adapter!!.itemCount).map { list.scrollToPosition(it); pass(200); list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * By default this reads the main grid and each row's description text, which the tests use as
     * the recipe title the user sees.
     */
    private fun names(a: AppBaseActivity, listId: Int = R.id.fragment_dishes_dishes_list_recyclerView, nameId: Int = R.id.item_dish_description_tv) =
        rows(a, listId).map { text(it, nameId) }

    /**
     * isShown is false when the view or any of its ancestors is not visible, so it also catches a
     * hidden parent layout.
     */
    private fun shown(a: AppBaseActivity, id: Int) = a.findViewById<View>(id).isShown

    /**
     * Gives the drawable resource id that the image view's current drawable was created from, as
     * recorded by Robolectric's drawable shadow.
     */
    private fun res(v: View, id: Int) = shadowOf((v.findViewById<ImageView>(id)).drawable).createdFromResId

    @Test
    fun gridShowsActiveRecipesFreeFirst() {
        val a = mainScreen()
        val rows = rows(a, R.id.fragment_dishes_dishes_list_recyclerView)
        // inactive Mint Lemonade is absent; the free ones (newest first) come before the premium ones
        assertEquals(listOf("Kunafa", "Lentil Soup", "Shakshuka", "Lamb Mansaf", "Fattoush Salad"),
            rows.map { text(it, R.id.item_dish_description_tv) })
        // Row 3 in the order above is Lamb Mansaf, and row 1 is Lentil Soup.
        val mansaf = rows[3]
        assertEquals("Mansaf", text(mansaf, R.id.item_dish_name_tv))
        assertEquals("Main", text(mansaf, R.id.item_dish_type_tv))
        // The star images are compared by resource id: Lamb Mansaf has all three active, while
        // Lentil Soup has only the first.
        assertEquals(listOf(R.drawable.ic_star_active, R.drawable.ic_star_active, R.drawable.ic_star_active),
            listOf(R.id.item_dish_first_star_iv, R.id.item_dish_second_star_iv, R.id.item_dish_third_star).map { res(mansaf, it) })
        assertEquals(listOf(R.drawable.ic_star_active, R.drawable.ic_star, R.drawable.ic_star),
            listOf(R.id.item_dish_first_star_iv, R.id.item_dish_second_star_iv, R.id.item_dish_third_star).map { res(rows[1], it) })
        assertEquals(R.drawable.ic_favorite, res(mansaf, R.id.addToFavorite))
        // the recipe's picture has replaced the layout's placeholder
        assertTrue(res(mansaf, R.id.item_dish_image_iv) != R.drawable.placeholder)

        // the database changes: one recipe fewer reloads the grid
        FirebaseDatabase.getInstance().reference.child(APIConstants.RECIPES).child("fattoush/active").setValue(false)
        // Lets the database listener's update reach the adapter before the names are read again.
        pass()
        assertEquals(listOf("Kunafa", "Lentil Soup", "Shakshuka", "Lamb Mansaf"), names(a))
    }

    @Test
    fun searchShowsMatchesOrTheNoResultLinkToTheFilter() {
        val a = mainScreen()
        click(a, R.id.fragment_dishes_list_search_ib)
        assertTrue(shown(a, R.id.fragment_dishes_list_search_lay))
        val box = a.findViewById<EditText>(R.id.fragment_dishes_list_search_edit_text)
        // Lower-case "soup" matches "Lentil Soup". The results go to a separate search list while
        // the main grid is hidden.
        box.setText("soup"); pass()
        assertEquals(listOf("Lentil Soup"), names(a, R.id.fragment_dishes_search_list_recyclerView, R.id.item_search_result_dish_description_tv))
        assertTrue(!shown(a, R.id.fragment_dishes_dishes_list_recyclerView))

        // With no match, the no-result view replaces the search list.
        box.setText("pizza"); pass()
        assertTrue(shown(a, R.id.no_search_result_view))
        assertTrue(!shown(a, R.id.fragment_dishes_search_list_recyclerView))
        val text = a.findViewById<TextView>(R.id.no_search_result_text)!!
        // The no-result text must carry exactly one clickable span, and the text it covers must
        // read "filter"; single() fails on none or several.
        val span = (text.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).single().also {
            assertEquals("filter", t.substring(t.getSpanStart(it), t.getSpanEnd(it))) } }
        // Running the span's click opens DishesFilterFragment and hides the search bar.
        span.onClick(text); pass()
        assertTrue(a.supportFragmentManager.fragments.any { it is DishesFilterFragment })
        assertTrue(!shown(a, R.id.fragment_dishes_list_search_lay))

        // back on the grid: search again, then close it with the arrow
        a.onBackPressed(); pass()
        click(a, R.id.fragment_dishes_list_search_ib)
        box.setText("kunafa"); pass()
        // While search is open, this same view closes it and brings back the full grid of five
        // recipes.
        click(a, R.id.fragment_dishes_list_menu_item)
        assertTrue(!shown(a, R.id.fragment_dishes_list_search_lay))
        assertTrue(shown(a, R.id.fragment_dishes_dishes_list_recyclerView))
        assertEquals(5, names(a).size)
    }

    @Test
    fun noResultLinkOpensTheFilterAfterTheScreenIsRecreated() {
        returningUser()
        // The activity is set up, given a pass, and then recreated, so the link is tested on the
        // new instance that replaces the first one.
        val a = Robolectric.buildActivity(AppBaseActivity::class.java).setup().also { pass() }.recreate().get()
        pass()
        click(a, R.id.fragment_dishes_list_search_ib)
        a.findViewById<EditText>(R.id.fragment_dishes_list_search_edit_text).setText("pizza"); pass()
        val text = a.findViewById<TextView>(R.id.no_search_result_text)!!
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(text); pass()
        assertTrue(a.supportFragmentManager.fragments.any { it is DishesFilterFragment })
    }

    /**
     * Opens the filter from the grid and returns the root view of its fragment. single() fails if
     * a filter fragment from an earlier opening is still attached.
     */
    private fun filterScreen(a: AppBaseActivity): View {
        click(a, R.id.fragment_dishes_list_filter_ib)
        return a.supportFragmentManager.fragments.filterIsInstance<DishesFilterFragment>().single().requireView()
    }

    /**
     * Taps category cells by their shown name, in the given order, with pass(500) after each tap.
     * Only the grid's laid-out children are searched, so a name with no laid-out cell fails
     * single().
     */
    private fun choose(screen: View, vararg categories: String) {
        val grid = screen.findViewById<RecyclerView>(R.id.grid_view)
        for (c in categories) {
            (0 until grid.childCount).map { grid.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.item_filter_name).text == c }.performClick()
            pass(500)
        }
    }

    @Test
    fun filterNarrowsTheGridAndClears() {
        val a = mainScreen()
        var screen = filterScreen(a)
        // Three categories together with Easy leave Lentil Soup and Shakshuka; Kunafa, the
        // dessert, is dropped by the Easy choice.
        choose(screen, "Soup", "Breakfast", "Dessert")
        click(a, R.id.easy)
        screen.findViewById<View>(R.id.fragment_dishes_filter_done_tv).performClick(); pass()
        assertEquals(listOf("Lentil Soup", "Shakshuka"), names(a))
        assertTrue(shown(a, R.id.fragment_dishes_list_filter_lay))
        // The categories are listed as Breakfast, Dessert, Soup, which is not the order they were
        // tapped in, and the difficulty comes last.
        assertEquals("Filters applied: Breakfast, Dessert, Soup, Easy",
            a.findViewById<TextView>(R.id.fragment_dishes_list_filter_applied_tv).text.toString())

        // the chosen filters come back; hard instead of easy matches nothing
        screen = filterScreen(a)
        // The filter reopens with its earlier choices, so Easy has to be tapped off before Hard is
        // tapped on.
        click(a, R.id.easy); click(a, R.id.hard)
        screen.findViewById<View>(R.id.fragment_dishes_filter_done_tv).performClick(); pass()
        assertTrue(shown(a, R.id.no_filter_result_view))
        assertEquals(0, names(a).size)

        // The clear button drops every filter, hides both the no-result view and the
        // applied-filter bar, and the grid shows all five recipes again.
        click(a, R.id.fragment_dishes_list_clear_filter_ib)
        assertTrue(!shown(a, R.id.no_filter_result_view))
        assertTrue(!shown(a, R.id.fragment_dishes_list_filter_lay))
        assertEquals(5, names(a).size)

        // reset clears every choice, also on rows the list has reused
        screen = filterScreen(a)
        val reset = screen.findViewById<View>(R.id.fragment_dishes_filter_reset_tv)
        choose(screen, "Dessert"); click(a, R.id.hard)
        reset.performClick(); pass()
        choose(screen, "Soup")
        reset.performClick(); pass()
        // After two resets, confirming with nothing chosen gives the full grid and no
        // applied-filter bar.
        screen.findViewById<View>(R.id.fragment_dishes_filter_done_tv).performClick(); pass()
        assertEquals(5, names(a).size)
        assertTrue(!shown(a, R.id.fragment_dishes_list_filter_lay))
    }
}
