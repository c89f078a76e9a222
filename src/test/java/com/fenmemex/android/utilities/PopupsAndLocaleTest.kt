/*
 * Tests the popups shown on the main screen and the locale toggle. The welcome message dialog
 * closes through its close button or through a tap outside, and closing it stores ShowHelpMessage.
 * A counter in its own preferences file rises on each start. When a start begins at count 5, the
 * rating dialog shows and the counter goes back to 0. Rate and cancel set ALREADY_SHOWN, and after
 * that the dialog and the counting stop. Later restarts the count at 1. The last test checks that
 * changeToOtherLanguage switches to the other language, or keeps a forced one, then stores it,
 * applies it and restarts the splash.
 */
package com.fenmemex.android.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.on_boarding.OnBoardingBaseActivity
import com.fenmemex.android.utilities.languageUtils.Language
import com.fenmemex.android.utilities.popups.RatingPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PopupsAndLocaleTest : AppTest() {

    /**
     * The rating counter and its ALREADY_SHOWN flag are kept in the "RatingPreference" file, apart
     * from the default preferences that hold the language and the help flag.
     */
    private val rating get() = app.getSharedPreferences("RatingPreference", Context.MODE_PRIVATE)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun firstOpeningShowsWelcomeHelpAndSixthStartAsksForRating() {
        // Only the language is stored here, so the help flag is still unset and the welcome dialog
        // appears on this start.
        prefs.edit().putString("cached_app_langage", "en").commit()
        val first = launch(AppBaseActivity::class.java)
        val welcome = dialog(first, "messageDialog")!!
        assertTrue(welcome.dialog!!.isShowing)
        welcome.dialog!!.findViewById<View>(R.id.close).performClick()
        pass(500)
        assertNull(dialog(first, "messageDialog"))
        // Closing the welcome dialog stores ShowHelpMessage=true. Setting it back to false below
        // makes the next start show the dialog again.
        assertTrue(prefs.getBoolean("ShowHelpMessage", false))
        // a tap outside closes the popups too
        prefs.edit().putBoolean("ShowHelpMessage", false).commit()
        val again = launch(AppBaseActivity::class.java)
        dialog(again, "messageDialog")!!.dialog!!.cancel()
        pass(500)
        assertNull(dialog(again, "messageDialog"))

        // Presetting the counter to 5 makes the next launch the sixth start. On it the rating
        // dialog appears and the welcome dialog does not.
        rating.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, 5).commit()
        val sixth = launch(AppBaseActivity::class.java)
        assertNull(dialog(sixth, "messageDialog"))
        val popup = dialog(sixth, "addRatingDialog")!!
        popup.dialog!!.findViewById<View>(R.id.rate).performClick()
        pass(500)
        assertTrue(rating.getBoolean(RatingPopup.ALREADY_SHOWN, false))
        // Tapping rate opens the market: URI for the app's package, besides setting ALREADY_SHOWN.
        assertEquals("market://details?id=com.fenmemex.android", "${shadowOf(app).nextStartedActivity.data}")
        assertNull(dialog(sixth, "addRatingDialog"))
    }

    @Test
    fun ratingCountShowsOnTheSixthStartLaterResetsCancelStops() {
        returningUser()
        // Starts one to five each raise the stored count by one and show no dialog; for example,
        // after the third launch the count reads 3.
        for (count in 1..5) {
            assertNull(dialog(launch(AppBaseActivity::class.java), "addRatingDialog"))
            assertEquals(count, rating.getInt(RatingPopup.COUNT_TO_SHOW_RATING, 0))
        }
        var start = launch(AppBaseActivity::class.java)
        // At the sixth start the count is already back at 0 as the dialog shows, before any button
        // is pressed.
        assertEquals(0, rating.getInt(RatingPopup.COUNT_TO_SHOW_RATING, -1))
        dialog(start, "addRatingDialog")!!.dialog!!.cancel()  // a tap outside
        pass(500)
        assertNull(dialog(start, "addRatingDialog"))
        rating.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, 5).commit()
        start = launch(AppBaseActivity::class.java)
        dialog(start, "addRatingDialog")!!.dialog!!.findViewById<View>(R.id.later).performClick()
        pass(500)
        // Later sets the count to 1 and leaves ALREADY_SHOWN false, so the dialog can come back
        // after more starts.
        assertEquals(1, rating.getInt(RatingPopup.COUNT_TO_SHOW_RATING, 0))
        assertFalse(rating.getBoolean(RatingPopup.ALREADY_SHOWN, true))

        rating.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, 5).commit()
        start = launch(AppBaseActivity::class.java)
        dialog(start, "addRatingDialog")!!.dialog!!.findViewById<View>(R.id.cancel).performClick()
        pass(500)
        // Cancel sets ALREADY_SHOWN. After that, a start at count 5 shows no dialog and leaves the
        // count at 5, so the counting stops as well.
        assertTrue(rating.getBoolean(RatingPopup.ALREADY_SHOWN, false))
        rating.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, 5).commit()
        assertNull(dialog(launch(AppBaseActivity::class.java), "addRatingDialog"))
        assertEquals(5, rating.getInt(RatingPopup.COUNT_TO_SHOW_RATING, 0))
    }

    @Test
    fun localeToggleSwitchesUnlessALanguageIsForced() {
        // (language in use, forced language) -> language stored and in use after the restart
        for ((now, force, expected) in listOf(
                Triple(Language.ENGLISH, null, Language.ARABIC),
                Triple(Language.ARABIC, null, Language.ENGLISH),
                Triple(Language.ARABIC, "ar", Language.ARABIC),
                Triple(Language.ENGLISH, "en", Language.ENGLISH))) {
            // Sets the language in use directly; when force is null, the toggle picks the opposite
            // of this value.
            App.appLocalization = now
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // A non-null force is kept even when it equals the language already in use, e.g.
            // ARABIC with "ar" stays ARABIC.
            App.localeManager!!.changeToOtherLanguage(activity, force)
            assertEquals(expected, App.appLocalization)
            assertEquals(expected.value, prefs.getString("cached_app_langage", null))
            assertEquals(expected.value, app.resources.configuration.locales[0].language)
            assertTrue(activity.isFinishing)
            val restart = shadowOf(activity).nextStartedActivity
            assertEquals(OnBoardingBaseActivity::class.java.name, restart.component!!.className)
            // Compared for equality, so the restart intent must carry exactly NEW_TASK and
            // CLEAR_TASK and no other flag.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        }
    }
}
