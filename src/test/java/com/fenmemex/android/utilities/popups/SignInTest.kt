/*
 * Tests the sign-in popup (addUserDialog) that a heart tap on a recipe row opens for a signed-out
 * user. SignInSteps holds the shared steps. They launch the main screen, find a grid row by its
 * Dish key, and tap views. tap() clears earlier toasts, so toast() reports only what that tap
 * showed. SignInTest goes through e-mail sign-up, a duplicate sign-up, password reset, a wrong and
 * then a right login, and the start of Google and Facebook sign-in. It also checks that the popup
 * survives a recreate, and that a sign-up whose answer arrives after the popup closed still signs
 * in. The last test checks the e-mail and password rules, which refuse input before the Auth
 * service is asked.
 */
package com.fenmemex.android.utilities.popups

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookActivity
import com.fenmemex.android.AppTest
import com.fenmemex.android.R
import com.fenmemex.android.app.AppBaseActivity
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared with FavoritesTest: the user's steps on the main screen and in the sign-in popup (AddUserPopup). */
abstract class SignInSteps : AppTest() {

    fun mainScreen(): AppBaseActivity {
        returningUser()
        // pass() runs after the launch, so later row lookups find the grid's children.
        return launch(AppBaseActivity::class.java).also { pass() }
    }

    /** The grid row showing recipe [key]. */
    fun row(a: Activity, key: String): View {
        val grid = a.findViewById<RecyclerView>(R.id.fragment_dishes_dishes_list_recyclerView)
        // Only rows attached as children of the grid are searched. first() throws
        // NoSuchElementException when no row has that key, and a row whose tag is not a Dish fails
        // the cast.
        return (0 until grid.childCount).map { grid.getChildAt(it) }.first { (it.tag as Dish).key == key }
    }

    /** Taps view [id] in [root]; toast() then tells the toast this tap showed, if any. */
    fun tap(root: View, id: Int) {
        // Resetting first means that toast() returns null, rather than an older toast, when this
        // tap shows none.
        ShadowToast.reset()
        root.findViewById<View>(id).performClick()
        pass(500)
    }

    fun tapHeart(a: Activity, key: String) = tap(row(a, key), R.id.addToFavorite)

    /**
     * Null when no addUserDialog fragment is present; the tests use this to check that the popup
     * closed.
     */
    fun popup(a: Activity): View? = dialog(a, "addUserDialog")?.view

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun signUp(popup: View, email: String, password: String) {
        tap(popup, R.id.signupWithEmailTextView)
        type(popup, R.id.usernameEditText, email)
        type(popup, R.id.passwordEditText, password)
        tap(popup, R.id.registerButton)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun user() = FirebaseAuth.getInstance().currentUser
}

class SignInTest : SignInSteps() {

    /**
     * Expected toasts are built from string resources, so they match the app's text in the locale
     * the test runs in.
     */
    private fun text(id: Int) = app.getString(id)

    @Test
    fun emailSignUpLogInAndReset() {
        val a = mainScreen()
        tapHeart(a, "kunafa")
        signUp(popup(a)!!, "cook@example.com", "secret") // 6 characters: enough
        assertTrue(ShadowToast.showedToast(text(R.string.registerSucces)))
        assertEquals("cook@example.com", user()!!.email)
        assertNull(popup(a))

        // the same account on another device: signed out there
        FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(FirebaseAuth.getInstance(), null)
        tapHeart(a, "shakshuka")
        val p = popup(a)!!
        signUp(p, "cook@example.com", "secret")
        // This is the Auth service's own message, passed straight to the toast, not a string
        // resource.
        assertEquals("The e-mail address cook@example.com is already used by another account.", toast())
        tap(p, R.id.loginAlreadyExistedUSer)
        type(p, R.id.usernameLoginEditText, "nobody@example.com")
        tap(p, R.id.sendNewPassword)
        assertEquals("There is no account for nobody@example.com.", toast())
        type(p, R.id.usernameLoginEditText, "cook@example.com")
        type(p, R.id.passwordLoginEditText, "wrong1")
        tap(p, R.id.loginButton)
        assertEquals("The password is wrong.", toast())
        // The wrong password leaves the user signed out and the popup open for the next attempts
        // on the same view p.
        assertNull(user())
        tap(p, R.id.sendNewPassword)
        // The reset message is the resource text followed by a space and the address it was sent
        // to.
        assertEquals(text(R.string.passwordSentToYourAccount) + " cook@example.com", toast())
        type(p, R.id.passwordLoginEditText, "secret")
        tap(p, R.id.loginButton)
        assertTrue(ShadowToast.showedToast(text(R.string.loginSuccess)))
        assertEquals("cook@example.com", user()!!.email)
        // A successful login also stores the e-mail under user_mail through SharedPrefsService.
        assertEquals("cook@example.com", SharedPrefsService.getInstance().getStringValue("user_mail", null))
        assertNull(popup(a))
    }

    @Test
    fun googleAndFacebookStartTheirSignIn() {
        val a = mainScreen()
        tapHeart(a, "kunafa")
        tap(popup(a)!!, R.id.loginWithGoogle)
        val google = shadowOf(a).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, google.intent.component!!.className)
        assertEquals(14, google.requestCode)
        // The popup closes as soon as the Google sign-in starts, so the heart is tapped again to
        // reopen it for Facebook.
        assertNull(popup(a))

        tapHeart(a, "kunafa")
        tap(popup(a)!!, R.id.loginWithFacebook)
        assertEquals(FacebookActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
    }

    /** The popup outlives a rotation, closes on a tap outside, and an answer that comes after it closed still signs in. */
    @Test
    fun popupRecreatedClosedAndAnsweredLate() {
        returningUser()
        val screen = Robolectric.buildActivity(AppBaseActivity::class.java).setup().also { pass() }
        tapHeart(screen.get(), "kunafa")
        // recreate() rebuilds the activity as a rotation would, and the dialog fragment is found
        // again by its tag in the new instance.
        val a = screen.recreate().get().also { pass() }
        assertTrue(dialog(a, "addUserDialog")!!.dialog!!.isShowing)
        dialog(a, "addUserDialog")!!.dialog!!.cancel()
        pass(500)
        assertNull(dialog(a, "addUserDialog"))

        tapHeart(a, "kunafa")
        val p = popup(a)!!
        tap(p, R.id.signupWithEmailTextView)
        type(p, R.id.usernameEditText, "cook@example.com")
        type(p, R.id.passwordEditText, "secret")
        // Clicked directly rather than through tap(), so no time passes between sending the
        // sign-up and closing the popup.
        p.findViewById<View>(R.id.registerButton).performClick()
        p.findViewById<View>(R.id.closeImageView).performClick()
        // Runs the dismissal now, so the dialog is already removed when pass() lets the sign-up
        // answer arrive.
        a.supportFragmentManager.executePendingTransactions()  // closed before the answer comes
        pass()
        assertTrue(ShadowToast.showedToast(text(R.string.registerSucces)))
        assertEquals("cook@example.com", user()!!.email)
    }

    /** The checks made before the Auth service is asked: e-mail non-empty and well-formed, password 6+ after trimming. */
    @Test
    fun emailChecks() {
        val a = mainScreen()
        tapHeart(a, "kunafa")
        val p = popup(a)!!
        tap(p, R.id.signupWithEmailTextView)
        // Each case breaks one rule: an empty e-mail, an e-mail with no dot after the @, an empty
        // password, and "  abcde  ", which is 9 characters long but only 5 after trimming.
        for ((email, password, message) in listOf(
            Triple("", "secret", R.string.invalidEmail),
            Triple("cook@example", "secret", R.string.invalidEmail),
            Triple("cook@example.com", "", R.string.invalidOrEmptyPass),
            Triple("cook@example.com", "  abcde  ", R.string.invalidOrEmptyPass))) {
            type(p, R.id.usernameEditText, email)
            type(p, R.id.passwordEditText, password)
            tap(p, R.id.registerButton)
            // The first argument names the failing e-mail/password pair in the assertion message.
            assertEquals(email + "/" + password, text(message), toast())
        }
        tap(p, R.id.loginAlreadyExistedUSer)
        // This address has no @. The same e-mail check refuses both login and sendNewPassword
        // below.
        type(p, R.id.usernameLoginEditText, "cook.example.com")
        tap(p, R.id.loginButton)
        assertEquals(text(R.string.invalidEmail), toast())
        tap(p, R.id.sendNewPassword)
        assertEquals(text(R.string.invalidEmail), toast())
        type(p, R.id.usernameLoginEditText, "cook@example.com")
        // Five characters is one short of the six needed, so the login is refused before any
        // request is sent.
        type(p, R.id.passwordLoginEditText, "12345")
        tap(p, R.id.loginButton)
        assertEquals(text(R.string.invalidOrEmptyPass), toast())
        // None of the refused attempts signed anyone in.
        assertNull(user())
    }
}
