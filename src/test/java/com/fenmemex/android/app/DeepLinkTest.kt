package com.fenmemex.android.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.ui.dish_details.DishDetailsActivity
import com.fenmemex.android.backend_utils.APIConstants
import com.fenmemex.android.backend_utils.Connections
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Deep links (job 13): the main screen opened by a link opens that recipe once the recipes have loaded. */
class DeepLinkTest : AppTest() {

    /** The recipe whose details the app started. */
    private fun openedRecipe(): String? {
        val next = shadowOf(app).nextStartedActivity ?: return null
        assertEquals(DishDetailsActivity::class.java.name, next.component!!.className)
        return next.getBundleExtra("dish_param")!!.getParcelable<Dish>("dish_param")!!.key
    }

    private fun openMain(data: Uri) {
        returningUser()
        launch(AppBaseActivity::class.java, Intent(Intent.ACTION_VIEW, data))
        pass(2000)
    }

    private fun recipes() = FirebaseDatabase.getInstance().reference.child(APIConstants.RECIPES)

    @Test
    fun appUrlOpensRecipe() {
        openMain(Uri.parse("appurl://recipe=shakshuka"))
        assertEquals("shakshuka", openedRecipe())
        // later changes of the data open nothing again
        recipes().child("shakshuka/cook_time").setValue("25 mins")
        pass(2000)
        assertNull(openedRecipe())
    }

    @Test
    fun launchWithoutALinkOpensNothing() {
        returningUser()
        launch(AppBaseActivity::class.java)
        recipes().child("shakshuka/cook_time").setValue("25 mins")
        pass(2000)
        assertNull(openedRecipe())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** The recipes are loaded already (a warm start), the linked one is not yet: it opens once it is added. */
    @Test
    fun linkToARecipeNotYetAddedOpensItWhenItArrives() {
        openMain(Uri.parse("appurl://recipe=shakshuka"))
        openedRecipe()
        openMain(Uri.parse("https://app.example?recipe=mint_lemonade"))
        assertNull(openedRecipe())
        recipes().child("mint_lemonade/active").setValue(true)
        pass(2000)
        assertEquals("mint_lemonade", openedRecipe())
    }

    @Test
    fun sharedDynamicLinkOpensRecipe() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } })
        returningUser()
        val grid = launch(AppBaseActivity::class.java).findViewById<RecyclerView>(R.id.fragment_dishes_dishes_list_recyclerView)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.item_dish_description_tv).text == "Lentil Soup" }.performClick()
        val details = followStarted()
        click(details, R.id.fragment_dish_details_share_ib)
        val link = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // the short link stands for a link to the recipe on the site
        val deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(link))).result!!.link!!
        assertEquals(listOf("cookbook.example", "lentil_soup"), listOf(deepLink.host, deepLink.getQueryParameter("recipe")))
        Connections.clearConnections()  // the link is opened on a fresh start, before the recipes load
        openMain(Uri.parse(link))
        assertEquals("lentil_soup", openedRecipe())
    }
}
