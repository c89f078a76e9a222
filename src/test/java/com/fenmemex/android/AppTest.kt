package com.fenmemex.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.facebook.internal.FacebookInitProvider
import com.fenmemex.android.backend_utils.Connections
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.utilities.languageUtils.Language
import com.pushwoosh.notification.PushwooshInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Base of the Robolectric tests: the device's part (manifest providers, a fresh stand-in back end per test, time
 * passing) and small user actions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun device() {
        // Robolectric keeps static state between tests: start each one with empty stand-in services and app state
        for (cls in listOf("com.google.firebase.database.FirebaseDatabase", "com.google.firebase.auth.FirebaseAuth",
                "com.google.firebase.firestore.FirebaseFirestore", "com.google.firebase.dynamiclinks.FirebaseDynamicLinks")) {
            Class.forName(cls).getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        Connections.clearConnections()
        App.favoredItems = HashMap()
        App.shouldRegresh = false
        App.appLocalization = Language.ENGLISH
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.fenmemex.android.FacebookInitProvider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fenmemex.android.com.squareup.picasso")
        Robolectric.setupContentProvider(PushwooshInitProvider::class.java, "com.fenmemex.android.pushwoosh")
    }

    /** A later run: the language was chosen and the welcome help was seen. */
    fun returningUser(language: String = "en") {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("cached_app_langage", language).putBoolean("ShowHelpMessage", true).commit()
    }

    /** Lets [ms] of device time pass, giving background threads (parsing, search, images) real time too. */
    fun pass(ms: Long = 1500) {
        for (i in 0 until ms / 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(15)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { pass() }

    /** The activity the app started last, launched as the system would. */
    fun followStarted(): Activity {
        val next = shadowOf(app).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        pass(500)
    }

    fun dialog(activity: Activity, tag: String): DialogFragment? =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
}
