/*
 * Robolectric tests of the recipe details screen, reached from the main grid or opened by key.
 * They cover the shown texts and stars, rescaling ingredient amounts with the serving buttons, the
 * media pager of each step, similar recipes, sharing through choosers, and the sign-in prompt
 * behind the heart. texts() walks the shown view tree and collects its text with spaces collapsed,
 * and list rows are found by the text they contain. The sharing checks register one plain-text
 * share target and read the intent wrapped in the last chooser started. openFromGrid stores the
 * main activity in main, which the sharing test uses to reach the grid's share button.
 */
package com.fenmemex.android.app.dishes.ui.dish_details

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.backend_utils.APIConstants
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Recipe details (job 7) and sharing (job 8), reached as the user reaches them: from the main screen's grid. */
class DishDetailsTest : AppTest() {
    /**
     * Set only by openFromGrid; reading it in a test that never called openFromGrid throws,
     * because it is lateinit.
     */
    private lateinit var main: Activity

    /** The texts [v] shows, spaces collapsed. */
    private fun texts(v: View): List<String> = when {
        // A hidden view adds nothing, and neither do its children. Text is collected depth first
        // in child order, so the result depends on what is visible.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.trim().replace(Regex("\\s+"), " "))
        else -> emptyList()
    }

    /** The one row of list [id] that shows [text]. */
    private fun row(activity: Activity, id: Int, text: String) = activity.findViewById<RecyclerView>(id)!!
        .let { l -> (0 until l.childCount).map { l.getChildAt(it) } }.single { text in texts(it) }

    private fun Activity.row(text: String) = row(this, R.id.fragment_dish_details_recyclerView, text)

    /** A returning user on the main screen taps the recipe called [name] in the grid. */
    private fun openFromGrid(name: String): DishDetailsActivity {
        returningUser()
        main = launch(AppBaseActivity::class.java)
        row(main, R.id.fragment_dishes_dishes_list_recyclerView, name).performClick()
        // The tapped row has to start DishDetailsActivity; the cast fails on anything else.
        return followStarted() as DishDetailsActivity
    }

    /** The ingredient amounts shown (rows alternate amount and name). */
    private fun Activity.amounts() =
        texts(findViewById(R.id.item_dish_details_basic_info_ingredients_layout)).filterIndexed { i, _ -> i % 2 == 0 }

    /** A device with one app that shares plain text. */
    private fun oneShareApp() = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } })

    /** What the chooser the app started last offers. */
    private fun chosen() = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun detailsShowTheRecipeRescaleItAndOpenSimilarOnes() {
        val details = openFromGrid("Lamb Mansaf")
        assertTrue(texts(details.window.decorView).containsAll(listOf("Lamb Mansaf", "Mansaf", "Main", "30 mins", "2 hours", "6")))
        val header = details.findViewById<ImageView>(R.id.item_dish_details_header_image_iv)
        assertNotEquals(R.drawable.placeholder, shadowOf(header.drawable).createdFromResId)
        assertEquals(List(3) { R.drawable.ic_star_active }, listOf(R.id.item_dish_details_basic_info_first_star_iv,
            R.id.item_dish_details_basic_info_second_star_iv, R.id.item_dish_details_basic_info_third_star)
            .map { shadowOf(details.findViewById<ImageView>(it).drawable).createdFromResId })
        // These are the amounts for the recipe's 6 servings.
        assertEquals(listOf("1.5 kg", "500 g", "3 cups", "1/4 cup"), details.amounts())

        // 6 servings -> 3 halves every amount, -> 12 doubles it
        repeat(3) { click(details, R.id.item_dish_details_basic_info_minus_ib) }
        assertEquals("3", details.findViewById<TextView>(R.id.item_dish_details_basic_info_serving_count_tv).text)
        assertEquals(listOf("0.8 kg", "250 g", "1 1/2 cups", "1/8 cup"), details.amounts())
        repeat(9) { click(details, R.id.item_dish_details_basic_info_plus_ib) }
        assertEquals(listOf("3 kg", "1 kg", "6 cups", "1/2 cup"), details.amounts())
        // the header bound again in place keeps amounts and count together
        details.findViewById<RecyclerView>(R.id.fragment_dish_details_recyclerView).adapter!!.notifyItemChanged(1, "again"); pass(500)
        assertEquals(listOf("3 kg", "1 kg", "6 cups", "1/2 cup"), details.amounts())
        assertEquals("12", details.findViewById<TextView>(R.id.item_dish_details_basic_info_serving_count_tv).text)

        // step 1 shows an image page and a video page, moved between with the arrows
        val step = details.row("Boil the lamb, skimming the foam, for an hour and a half.")
        val left = step.findViewById<View>(R.id.left_nav)
        val right = step.findViewById<View>(R.id.right_nav)
        // The step's pager is taken as the first child of the view that holds both arrows.
        val pager = (left.parent as ViewGroup).getChildAt(0) as ViewPager
        // Keeping fragments whose class names contain "DishDetails" leaves the step's media pages:
        // the image page, then the video page.
        assertEquals(listOf(DishDetailsImageFragment::class.java, DishDetailsVideoFragment::class.java),
            details.supportFragmentManager.fragments.map { it.javaClass }.filter { it.name.contains("DishDetails") })
        // On the first page the left arrow is gone and the right arrow is visible; after one right
        // tap, page 1 shows them the other way round.
        assertEquals(listOf(0, View.GONE, View.VISIBLE), listOf(pager.currentItem, left.visibility, right.visibility))
        right.performClick(); pass(500)
        assertEquals(listOf(1, View.VISIBLE, View.GONE), listOf(pager.currentItem, left.visibility, right.visibility))
        left.performClick(); pass(500)
        assertEquals(0, pager.currentItem)

        // at the end: the closing step, then similar recipes, which open their own details
        val list = details.findViewById<RecyclerView>(R.id.fragment_dish_details_recyclerView)
        // Scrolling to the last row brings up the closing step, the "Similar recipes" heading and
        // two similar recipes.
        list.scrollToPosition(list.adapter!!.itemCount - 1); pass(500)
        assertTrue(texts(list).containsAll(listOf("Lay the rice on a platter, top with the lamb and almonds, and pour over the sauce.",
            "Similar recipes", "Kunafa", "Lentil Soup")))
        // Tapping a similar recipe starts another details activity, which shows Kunafa.
        details.row("Kunafa").findViewById<View>(R.id.parentLayout).performClick(); pass(500)
        assertTrue("Kunafa" in texts(followStarted().window.decorView))
    }

    @Test
    fun emailIngredientsShareRecipeAndShareApp() {
        oneShareApp()
        val details = openFromGrid("Kunafa")

        click(main, R.id.fragment_dishes_list_share_fab)
        var sent = chosen()
        assertEquals("com.example.chat", sent.`package`)
        // The grid's app share goes to the single share target, and its text ends with a blank
        // line followed by the store link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n\nhttps://app.example/store"))

        // the e-mail is for the servings chosen: 4 instead of 8
        repeat(4) { click(details, R.id.item_dish_details_basic_info_minus_ib) }
        click(details, R.id.item_dish_details_basic_info_email_ingredients_tv)
        val mail = chosen()
        // The ingredients go out as ACTION_SENDTO with a bare mailto: scheme, and the subject
        // carries the recipe name.
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "Recipe: Kunafa"),
            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        val body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(body, "Ingredients for 4 servings" in body && body.contains(Regex("""\b250 g[\s\u2002]+kataifi pastry""")))

        click(details, R.id.fragment_dish_details_share_ib)
        sent = chosen()
        assertEquals(listOf("com.example.chat", "Recipe: Kunafa"), listOf(sent.`package`, sent.getStringExtra(Intent.EXTRA_SUBJECT)))
        // Sharing the recipe sends a short link ending in eight word characters.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("https://links\\.cookbook\\.example/\\w{8}")))
    }

    /** Opened by key (read from the database), signed in, in Arabic; its second step has three pictures and it has no photo. */
    @Test
    fun openedByKeyInArabicWithArrowsPerStepAndShareWithoutPhoto() {
        // Creating the user also signs it in. Arabic is set both for the stored returning user and
        // for the app-wide localization.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret")
        returningUser("ar")
        App.appLocalization = Language.ARABIC
        oneShareApp()
        val mansaf = FirebaseDatabase.getInstance().reference.child(APIConstants.RECIPES).child("mansaf")
        // Both photos are removed, so the share below has no picture to include. Step 2 gets three
        // local images from a file next to the database JSON named by the system property.
        mansaf.child("main_photo_2x").setValue(null)
        mansaf.child("thumbnail_2x").setValue(null)
        val picture = File(System.getProperty("firebase.database.json")!!).resolveSibling("images/mansaf.png").toURI().toString()
        mansaf.child("steps/2/media").setValue(List(3) { mapOf("type" to "image", "image_2x" to picture) })

        // Opened by the dish_key extra instead of from the grid, so the details come from the
        // database.
        val details = launch(DishDetailsActivity::class.java, Intent(app, DishDetailsActivity::class.java).putExtra("dish_key", "mansaf"))
        assertTrue("منسف" in texts(details.window.decorView))

        // each step's arrows move from that step's own page
        val list = details.findViewById<RecyclerView>(R.id.fragment_dish_details_recyclerView)
        // Scrolls the list to a position and returns that row's view. The test uses positions 3
        // and 5 as two different step rows.
        fun step(position: Int): View { list.scrollToPosition(position); pass(500); return list.findViewHolderForAdapterPosition(position)!!.itemView }
        step(3).findViewById<View>(R.id.right_nav).performClick(); pass(500)
        val second = step(5)
        second.findViewById<View>(R.id.right_nav).performClick(); pass(500)
        // The second step's pager is on page 1 after one tap of its own right arrow, so the
        // earlier tap on the other step's arrow did not move this pager.
        assertEquals(1, (second.findViewById<View>(R.id.left_nav).parent as ViewGroup).getChildAt(0).let { it as ViewPager }.currentItem)

        click(details, R.id.fragment_dish_details_share_ib)
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("https://links\\.cookbook\\.example/\\w{8}")))
    }

    @Test
    fun signedOutHeartOffersGoogleSignIn() {
        val details = openFromGrid("Kunafa")
        click(details, R.id.addToFavorite)
        // Signed out, the heart opens the dialog tagged addUserDialog, and its Google button is
        // tapped.
        dialog(details, "addUserDialog")!!.dialog!!.findViewById<View>(R.id.loginWithGoogle).performClick()
        pass(500)
        val started = shadowOf(details).nextStartedActivityForResult
        // Google sign-in is started for a result with request code 14, using Google's sign-in hub
        // activity.
        assertEquals(14, started.requestCode)
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.component!!.className)
    }
}
