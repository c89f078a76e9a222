/*
 * Robolectric tests for the main screen's two premium entries in the drawer, for upgrading and for
 * restoring a purchase. For each entry the first test checks that a tap starts the matching screen
 * for a result. A second tap while that screen is open starts nothing. The screen's back button
 * finishes it, and once the canceled result is delivered the entry opens the screen again. The
 * second test sets BillingManager's static `purchased` flag to true and checks that both entries
 * are GONE. It restores the flag in `finally`, so later tests again run as unpaid.
 */
package com.fenmemex.android.app.premium

import android.app.Activity
import android.view.View
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.app.premium.ui.RestorePremiumActivity
import com.fenmemex.android.app.premium.ui.UpgradePremiumActivity
import com.fenmemex.android.utilities.billing.BillingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PremiumTest : AppTest() {

    @Test
    fun drawerOpensUpgradeAndRestoreOnceEachAndTheirBackButtonsFinish() {
        returningUser()
        val main = launch(AppBaseActivity::class.java)
        // Each triple holds the drawer entry id, the activity class it must start, and that
        // screen's back-button id, so both screens go through the same steps.
        for ((entry, screen, back) in listOf(
                Triple(R.id.activity_app_base_premium_upgrade_tv, UpgradePremiumActivity::class.java, R.id.upgrade_back_button),
                Triple(R.id.activity_app_base_premium_restore_tv, RestorePremiumActivity::class.java, R.id.restore_back_button))) {
            click(main, entry)
            // Peeked rather than popped, so the start stays queued and its intent can be handed
            // back later through receiveResult.
            val started = shadowOf(main).peekNextStartedActivityForResult()
            assertEquals(screen.name, started.intent.component!!.className)
            val opened = followStarted()
            click(main, entry) // a second tap while it is open
            // The repeated tap must start nothing while the first screen has not yet returned a
            // result.
            assertNull(shadowOf(app).nextStartedActivity)

            if (opened is RestorePremiumActivity) {
                // billing answers unpaid and is not connected: restore, then purchase -> notInitialized
                click(opened, R.id.premium_signup_button)
                assertFalse(opened.isFinishing)
                assertNull(shadowOf(app).nextStartedActivity)
            }
            click(opened, back)
            assertTrue(opened.isFinishing)
            // Delivering the canceled result is what ends the open state on the main screen; only
            // after it is the entry expected to start the screen again.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            click(main, entry) // the screen can be opened again once it returned
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun premiumEntriesHideOncePurchased() {
        returningUser()
        // Passing null as the receiver shows that `purchased` is static, so it is set through
        // reflection and reset in `finally` to keep the unpaid state for other tests in the same
        // JVM.
        val purchased = BillingManager::class.java.getDeclaredField("purchased").apply { isAccessible = true }
        purchased.setBoolean(null, true)
        try {
            val main = launch(AppBaseActivity::class.java)
            assertEquals(View.GONE, main.findViewById<View>(R.id.activity_app_base_premium_upgrade_tv).visibility)
            assertEquals(View.GONE, main.findViewById<View>(R.id.activity_app_base_premium_restore_tv).visibility)
        } finally {
            purchased.setBoolean(null, false)
        }
    }
}
