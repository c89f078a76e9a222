/*
 * Robolectric tests of favourites. They cover toggling a recipe's heart from the grid and from the
 * details screen, the sign-in popup that comes first when signed out, the favourites screen's
 * grouping by category, an answer that arrives after the screen's view is gone, and the Facebook
 * app events logged for each toggle. Favourites are read straight from Firestore under AppUsers,
 * the user's uid and Favorites, with one document per recipe key holding {key: Boolean}. Helpers
 * such as mainScreen, tapHeart, popup, signUp, tap and row come from the SignInSteps base.
 */
package com.fenmemex.android.app.dishes.ui.favorite

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.fenmemex.android.R
import com.fenmemex.android.utilities.popups.SignInSteps
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class FavoritesTest : SignInSteps() {

    /**
     * The !! on user() means any read here needs a signed-in user.
     */
    private fun favourites() = FirebaseFirestore.getInstance().collection("AppUsers").document(user()!!.uid).collection("Favorites")

    /** The stored {key: true/false} of recipe [key]. */
    private fun favourite(key: String) = favourites().document(key).get().result.getBoolean(key)

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.favoriteRecyclerView)

    /** The favourites screen's rows: a category with its count, or a recipe's name. */
    private fun rows(a: Activity) = (0 until list(a).childCount).map { list(a).getChildAt(it) }.map {
        val group = it.findViewById<TextView>(R.id.groupTextView)
        if (group != null) "${group.text} ${it.findViewById<TextView>(R.id.badgingCountTextView).text}"
        else it.findViewById<TextView>(R.id.item_search_result_dish_description_tv).text.toString()
    }

    @Test
    fun gridHeartSignsInFirstThenFavouritesScreenListsIt() {
        val a = mainScreen()
        tapHeart(a, "kunafa")
        signUp(popup(a)!!, "cook@example.com", "secret")
        assertEquals(true, favourite("kunafa"))
        assertEquals(app.getString(R.string.addedToFavorite), toast())

        click(a, R.id.fragment_dishes_list_favorite)
        // The screen opens collapsed, showing one Dessert group with a count of 1; expand all adds
        // Kunafa under it.
        assertEquals(listOf("Dessert 1"), rows(a))
        click(a, R.id.expandAllTextView)
        assertEquals(listOf("Dessert 1", "Kunafa"), rows(a))
        // Removing the only favourite stores false and also removes its group, leaving the list
        // empty.
        tap(list(a).getChildAt(1), R.id.addToFavorite)
        assertEquals(false, favourite("kunafa"))
        assertEquals(listOf<String>(), rows(a))
    }

    @Test
    fun detailsHeartSignsInFirstThenToggles() {
        val a = mainScreen()
        row(a, "mansaf").performClick()
        val d = followStarted()
        click(d, R.id.addToFavorite)
        signUp(popup(d)!!, "cook@example.com", "secret")
        assertEquals(true, favourite("mansaf"))
        // The heart's tag records the state as Favored or NotFavored.
        assertEquals("Favored", d.findViewById<View>(R.id.addToFavorite).tag)
        click(d, R.id.addToFavorite)
        assertEquals(false, favourite("mansaf"))
        assertEquals("NotFavored", d.findViewById<View>(R.id.addToFavorite).tag)
    }

    /** Signed out, the tapped heart is parked (tempDishForLogin) and replayed once Facebook's login signs in. */
    @Test
    fun facebookSignInReplaysTheParkedToggle() {
        val a = mainScreen()
        tapHeart(a, "kunafa")
        tap(popup(a)!!, R.id.loginWithFacebook)
        val started = shadowOf(a).nextStartedActivityForResult.intent
        // The login request is taken from the intent that Facebook's login fragment started for a
        // result, so the token below can carry the same permissions.
        val request = started.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", request.permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // Feeds a successful token result back to the activity, as Facebook's login would on
        // return. pass() then lets the sign-in and the replayed toggle finish.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        pass()
        assertEquals(true, favourite("kunafa"))
    }

    /** Groups in the menu's order (not the stored one), removed favourites left out, expand/collapse, removal. */
    @Test
    fun favouritesScreenGroupsByCategory() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret")
        // lentil_soup is stored as false and must not appear. The groups come out as Breakfast,
        // Main, Dessert whatever the order of these writes.
        for ((key, on) in listOf("kunafa" to true, "lentil_soup" to false, "mansaf" to true, "shakshuka" to true)) {
            favourites().document(key).set(mapOf(key to on))
        }
        val a = mainScreen()
        click(a, R.id.fragment_dishes_list_favorite)
        assertEquals(listOf("Breakfast 1", "Main 1", "Dessert 1"), rows(a))
        click(a, R.id.expandAllTextView)
        assertEquals(listOf("Breakfast 1", "Shakshuka", "Main 1", "Lamb Mansaf", "Dessert 1", "Kunafa"), rows(a))
        assertEquals(app.getString(R.string.collapseAll), a.findViewById<TextView>(R.id.expandAllTextView).text)
        click(a, R.id.expandAllTextView)
        assertEquals(listOf("Breakfast 1", "Main 1", "Dessert 1"), rows(a))
        assertEquals(app.getString(R.string.expand_all), a.findViewById<TextView>(R.id.expandAllTextView).text)
        // Tapping the Main group at index 1 expands only that group.
        list(a).getChildAt(1).performClick()
        pass(500)
        assertEquals(listOf("Breakfast 1", "Main 1", "Lamb Mansaf", "Dessert 1"), rows(a))
        // Index 2 is now Lamb Mansaf's row. Removing it leaves Main empty, so the whole group
        // disappears.
        tap(list(a).getChildAt(2), R.id.addToFavorite)
        assertEquals(listOf("Breakfast 1", "Dessert 1"), rows(a))
        assertEquals(false, favourite("mansaf"))
    }

    /** The favourites' answer arrives after the screen's view is gone (the fragment itself stays). */
    @Test
    fun answerAfterTheFavouritesViewIsGone() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret")
        val a = mainScreen()
        a.findViewById<View>(R.id.fragment_dishes_list_favorite).performClick()
        a.supportFragmentManager.executePendingTransactions()
        val screen = a.supportFragmentManager.fragments.filterIsInstance<FavoriteFragment>().single()
        // Detaching destroys the fragment's view but keeps the fragment with its activity. The
        // pass() after it lets the favourites answer arrive with no view present, and the test
        // passes if nothing throws.
        a.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        pass()
        assertTrue(screen.activity != null && screen.view == null)
    }

    /** Job 15: the Facebook app events the served SDK creates (seen in its own debug log) for a favourite and its removal. */
    @Test
    fun favouriteTogglesAreLoggedToAnalytics() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret")
        val a = mainScreen()
        // Debug mode and APP_EVENTS logging are switched on only around the two taps. The finally
        // block switches them off even when a tap fails, so later tests do not see the extra
        // logging.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        try {
            tapHeart(a, "mansaf")
            tapHeart(a, "mansaf")
        } finally {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(false)
        }
        // Each log line that reports a created app event quotes the event's JSON between its first
        // and last single quote, and that part is parsed.
        val events = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").map { it.msg }.filter { it.startsWith("Created app event") }
            .map { JSONObject(it.substringAfter("'").substringBeforeLast("'")) }
        // The first tap logs a favorite event and the second an unfavorite event, each with the
        // recipe's name and ar set to false.
        assertEquals(listOf("favorite Lamb Mansaf false", "unfavorite Lamb Mansaf false"),
            events.map { "${it.getString("_eventName")} ${it.getString("Name")} ${it.get("ar")}" })
    }
}
