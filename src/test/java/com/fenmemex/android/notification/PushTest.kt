/*
 * Tests the push path through the app's Firebase messaging services, created with Robolectric.
 * receive() delivers a data message with a title and a body "Kunafa is in" and returns the newest
 * notification posted. The first test hands a new token to the token service, reads it back from
 * PushwooshFcmHelper's private static field, and checks the notification's title and text. The
 * second test opens the notification's tap intent in NotificationOpenActivity. With no screen of
 * the app showing, that starts OnBoardingBaseActivity; with the main screen launched, it starts
 * nothing.
 */
package com.fenmemex.android.notification

import android.app.Notification
import android.app.NotificationManager
import com.fenmemex.android.AppTest
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.on_boarding.OnBoardingBaseActivity
import com.google.firebase.messaging.RemoteMessage
import com.pushwoosh.PushwooshFcmHelper
import com.pushwoosh.notification.NotificationOpenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    private fun receive(title: String): Notification {
        Robolectric.buildService(FenmeMexFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title).addData("body", "Kunafa is in").build())
        // Takes the last posted notification, so each call within a test sees the notification for
        // its own message.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
    }

    @Test
    fun newTokenAndMessageReachThePushService() {
        // nanoTime makes the token differ from any value an earlier test left in the static field,
        // so the equality check cannot pass by accident.
        val token = "fcm-token-${System.nanoTime()}"
        Robolectric.buildService(FenmeMexFirebaseInstanceIDService::class.java).create().get().onNewToken(token)
        // the stand-in keeps the token (in a private field) where the real service would send it on
        assertEquals(token, PushwooshFcmHelper::class.java.getDeclaredField("token").apply { isAccessible = true }.get(null))

        val n = receive("New recipe")
        assertEquals("New recipe", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Kunafa is in", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    /** NotificationService: a tap opens the app only when none of its screens is showing. */
    @Test
    fun tapOpensTheAppFromTheBackgroundOnly() {
        // The saved intent behind the notification's content PendingIntent is the intent that a
        // tap would fire.
        val tapIntent = { n: Notification -> shadowOf(n.contentIntent).savedIntent }
        Robolectric.buildActivity(NotificationOpenActivity::class.java, tapIntent(receive("A"))).setup()
        assertEquals(OnBoardingBaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        returningUser()
        launch(AppBaseActivity::class.java)
        // Drops the starts made while launching the main screen, so the null check below sees only
        // what the tap started.
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(NotificationOpenActivity::class.java, tapIntent(receive("B"))).setup()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
