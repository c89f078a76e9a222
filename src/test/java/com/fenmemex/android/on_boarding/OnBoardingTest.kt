/*
 * Tests the splash screen, OnBoardingBaseActivity. On a first run no language is stored, so the
 * splash shows the language choice. Tapping Arabic stores "ar" under cached_app_langage, finishes
 * the splash and restarts it with FLAG_ACTIVITY_CLEAR_TASK. Started again with that restart
 * intent, the splash uses the Arabic locale with right-to-left layout and shows only the Arabic
 * logo. On a later run with "en" stored, the English intro and logo show, and the main screen
 * starts only once the 2 s mark is passed.
 */
package com.fenmemex.android.on_boarding

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnBoardingTest : AppTest() {

    /**
     * Returns the visibility constant instead of a boolean, so the checks can tell INVISIBLE apart
     * from GONE.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun firstRunPicksArabicAndRestartsInIt() {
        val splash = Robolectric.buildActivity(OnBoardingBaseActivity::class.java).setup().get()
        pass(1000) // the language is picked within the splash's 2 s
        assertEquals(View.VISIBLE, shown(splash, R.id.languageNotChoosedLayout))
        assertEquals(View.VISIBLE, shown(splash, R.id.selectLanguageView))

        click(splash, R.id.arabicTextView)
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app).getString("cached_app_langage", null))
        assertTrue(splash.isFinishing)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(OnBoardingBaseActivity::class.java.name, restart.component!!.className)
        // The mask is non-zero only when CLEAR_TASK is set; other flags may be set as well, so the
        // test does not compare the flags for equality.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Launching with the restart intent itself keeps whatever the app put on it, instead of
        // starting from a fresh intent.
        val again = launch(OnBoardingBaseActivity::class.java, restart)
        assertEquals("ar", again.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.resources.configuration.layoutDirection)
        assertEquals(View.VISIBLE, shown(again, R.id.arabic_logo))
        assertEquals(View.GONE, shown(again, R.id.english_logo))
        assertEquals(View.GONE, shown(again, R.id.languageNotChoosedLayout))
    }

    @Test
    fun laterRunShowsTheIntroForTwoSecondsThenTheMainScreen() {
        returningUser("en")
        val splash = Robolectric.buildActivity(OnBoardingBaseActivity::class.java).setup().get()
        // 1900 ms is still short of the 2 s intro, so no activity may have started yet; the
        // pass(200) below takes the clock to 2100 ms, past that mark.
        pass(1900)
        assertEquals(View.VISIBLE, shown(splash, R.id.langaugeSelectedLayout))
        assertEquals(View.INVISIBLE, shown(splash, R.id.selectLanguageView))
        assertTrue(splash.findViewById<TextView>(R.id.fragment_slpash_intro_en).text.startsWith("Home-cooked"))
        // With English in use, only the English intro view gets text and the other intro view
        // stays empty.
        assertEquals("", splash.findViewById<TextView>(R.id.fragment_slpash_intro).text.toString())
        assertEquals(View.VISIBLE, shown(splash, R.id.english_logo))
        assertNull(shadowOf(app).nextStartedActivity)

        pass(200)
        assertEquals(AppBaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
