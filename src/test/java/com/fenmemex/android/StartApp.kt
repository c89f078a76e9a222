/*
 * Drives the app from the onboarding screen until nothing more happens, recording what appears
 * along the way. Each round lets device time pass, then either follows an activity the app started
 * or answers the language picker. `show` and `save` record each screen as it is reached: `save`
 * renders one view tree to a numbered PNG and prints the texts found by `texts`. Screens are
 * numbered in the order they are saved.
 */
package com.fenmemex.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.fenmemex.android.on_boarding.OnBoardingBaseActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): Robolectric as the device. It launches the launcher activity, lets time pass,
 * starts each activity the app asks for, and writes every screen (and dialog) it reaches to
 * target/screens/N-name.png with the texts it shows. On the first run the splash asks for a language; the
 * user's choice is -Dstart.language (en or ar, default en).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    /**
     * Incremented before use, so the first screen file is numbered 1.
     */
    private var shot = 0

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(OnBoardingBaseActivity::class.java).setup().get()
        pass(1000)
        show(activity)
        // The loop ends only when no activity was started and the language picker is missing or
        // not visible.
        while (true) {
            pass(2500)
            // Robolectric removes the intent from its queue as it is read, so each started
            // activity is followed only once.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                pass(1000)
                show(activity)
                continue
            }
            val picker = activity.findViewById<View>(R.id.languageNotChoosedLayout)
            if (picker == null || picker.visibility != View.VISIBLE) break
            val id = if (System.getProperty("start.language") == "ar") R.id.arabicTextView else R.id.englishTextView
            println("the user taps ${activity.resources.getResourceEntryName(id)}")
            // No `show` here: the next round follows whatever activity the tap starts.
            activity.findViewById<View>(id).performClick()
        }
    }

    private fun show(activity: Activity) {
        save(activity.window.decorView, activity.javaClass.simpleName)
        for (fragment in (activity as FragmentActivity).supportFragmentManager.fragments) {
            // Fragments that are not dialogs, or dialogs without a window, are skipped.
            val window = (fragment as? DialogFragment)?.dialog?.window ?: continue
            save(window.decorView, fragment.javaClass.simpleName)
        }
    }

    private fun save(root: View, name: String) {
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screens/${++shot}-$name.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${out.path}:")
        texts(root).forEach { println("  $it") }
    }

    /**
     * A view that is not shown hides its whole subtree. Blank texts are dropped, and newlines
     * become spaces so each text prints on one line.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().replace('\n', ' '))
        else -> emptyList()
    }
}
