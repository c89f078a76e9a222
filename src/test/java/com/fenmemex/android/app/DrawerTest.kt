/*
 * Robolectric tests of the main screen's side drawer. They cover opening and closing it with the
 * list's menu button, the e-mail and web links it starts, switching the language, and its three
 * collapsible sections. Each test sets up a returning user, launches AppBaseActivity, clicks views
 * by id and reads what was started from Robolectric's application shadow. Started intents wait in
 * one queue on that shadow, so each click that should start something is read with started()
 * straight after it. The language test follows the restart through OnBoardingBaseActivity into a
 * new main screen running in Arabic.
 */
package com.fenmemex.android.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.on_boarding.OnBoardingBaseActivity
import com.skydoves.expandablelayout.ExpandableLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    /**
     * Takes the oldest intent the app started and that no test has read yet. The return type is
     * non-null, so reading it after a click that started nothing fails at this call rather than
     * later.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Taps the list's menu button and lets the drawer slide: it moves only as frames are drawn, which
     *  Robolectric does not do by itself. */
    private fun tapMenu(activity: Activity) {
        click(activity, R.id.fragment_dishes_list_menu_item)
        // A 1×1 bitmap is enough, because the drawing is only there to move the drawer's slide
        // along frame by frame and no pixels are checked.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Each of the eight rounds calls pass(100) and then draws the whole window once, so the
        // slide can finish before isDrawerOpen is asked; fewer rounds may leave the drawer part
        // way open.
        repeat(8) { pass(100); activity.window.decorView.draw(canvas) }
    }

    @Test
    fun drawerOpensClosesAndOffersContactLinksAndSections() {
        returningUser("en")
        val main = launch(AppBaseActivity::class.java)
        val drawer = main.findViewById<DrawerLayout>(R.id.activity_app_base_drawerLayout)
        // The same button toggles the drawer: the first tap opens it from the start edge and the
        // second tap closes it.
        tapMenu(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        tapMenu(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        click(main, R.id.contact_us_via_email)
        // The e-mail link is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("info@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // a device with only a browser: the pages' web addresses without a scheme resolve to nothing, so the
        // app falls back to their http addresses
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        // With checkActivities(true), starting an intent that nothing resolves throws, so each
        // link below only succeeds if it resolves to the http-only browser registered above.
        shadowOf(app).checkActivities(true)
        // Each pair is a view id and the page that view must open; each click has to start exactly
        // one VIEW intent, read in click order.
        for ((id, page) in listOf(R.id.facebook_text_view to "http://www.facebook.com/ExamplePage",
                R.id.instagram_text_view to "http://www.instagram.com/ExamplePage",
                R.id.activity_app_base_privacy_tv to "http://www.app.example/privacy.html")) {
            click(main, id)
            val view = started()
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(page, "${view.data}")
        }
        // Tapping the language already in use must start nothing, which is checked through the now
        // empty queue.
        click(main, R.id.englishTextView) // the language in use
        assertNull(shadowOf(app).nextStartedActivity)

        // the sections form an accordion: opening one collapses the one open
        val sections = listOf(R.id.expandable, R.id.aboutExpandable, R.id.expandableFounderMessage)
            .map { main.findViewById<ExpandableLayout>(it) }
        // Reads whether each section is expanded, in the order of the list above.
        fun open() = sections.map { it.isExpanded }
        sections[1].parentLayout.performClick()
        assertEquals(listOf(false, true, false), open())
        sections[2].parentLayout.performClick()
        assertEquals(listOf(false, false, true), open())
        sections[0].parentLayout.performClick()
        assertEquals(listOf(true, false, false), open())
        sections[1].parentLayout.performClick()
        assertEquals(listOf(false, true, false), open())
        // Tapping the section that is already open collapses it, so no section is left open.
        sections[1].parentLayout.performClick()
        assertEquals(listOf(false, false, false), open())
    }

    @Test
    fun drawerLanguageSwitchRestartsInArabic() {
        returningUser("en")
        val main = launch(AppBaseActivity::class.java)
        click(main, R.id.arabicTextView)
        // The choice is saved under this preference key, spelled as the app spells it, before the
        // activity finishes and starts on-boarding again.
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app).getString("cached_app_langage", null))
        assertTrue(main.isFinishing)
        val restart = started()
        assertEquals(OnBoardingBaseActivity::class.java.name, restart.component!!.className)

        launch(OnBoardingBaseActivity::class.java, restart)
        // Gives the on-boarding screen a pass of 1000 before followStarted takes the activity it
        // went on to.
        pass(1000)
        val arabic = followStarted()
        assertTrue(arabic is AppBaseActivity)
        assertEquals("ar", arabic.resources.configuration.locales[0].language)
        click(arabic, R.id.activity_app_base_privacy_tv)
        // In Arabic the privacy link opens the Arabic page rather than the English one checked
        // above.
        assertEquals("http://www.app.example/privacy-ar.html", "${started().data}")
        click(arabic, R.id.englishTextView)
        // Switching back to English stores "en" under the same key.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("cached_app_langage", null))
    }
}
