/*
 * Shows a sign-in dialog that slides between a main panel, an email sign-up panel and an email
 * login panel, and runs email sign-up, email login and password reset against Firebase
 * Authentication. onCreate gets the FirebaseAuth instance and onCreateView then binds every view
 * and listener, so the handlers can rely on both. Each email action checks its input locally
 * first. It shows loadingView during the network call, hides it in both the success and failure
 * listeners, and reports the result with a toast. A successful login or sign-up stores the email
 * under "user_mail", logs a Flurry event, calls the delegate and dismisses.
 */
package com.fenmemex.android.utilities.popups

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.FacebookSdk
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.fenmemex.android.R
import com.fenmemex.android.custom_view.CustomEditText
import com.fenmemex.android.custom_view.FenmemexTextView
import com.fenmemex.android.flurry.FlurryLogManager
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.languageUtils.LocalizationUtility

/**
 * Dialog with a main panel, an email sign-up panel and an email login panel. Facebook and Google
 * sign-in are handed to the delegate, and email results are reported through
 * delegate.onLoggedInSuccess(). A dialog the system recreates has no delegate.
 */
class AddUserPopup(val delegate: OnPopInteraction? = null): DialogFragment(), View.OnClickListener {

    /**
     * Each view property is bound once in initViewsAndListeners, so reading one before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mainLayout: RelativeLayout
    private lateinit var loadingView: RelativeLayout
    private lateinit var closeImageView: ImageView
    private lateinit var signUpWithEmailMainLayout: RelativeLayout
    private lateinit var loginWithEmailMainLayout: RelativeLayout
    private lateinit var loginWithFacebook: FenmemexTextView
    private lateinit var loginWithGoogle: FenmemexTextView
    private lateinit var signupWithEmailTextView: FenmemexTextView
    private lateinit var loginAlreadyExistedUSer: FenmemexTextView
    private lateinit var registerButton: FenmemexTextView
    private lateinit var loginButton: FenmemexTextView
    private lateinit var sendNewPassword: FenmemexTextView
    private lateinit var backButton:ImageView
    private lateinit var backLoginButton:ImageView
    /**
     * This field supplies the address for both login and password reset, so the reset action reads
     * whatever the user typed on the login panel.
     */
    private lateinit var usernameLoginEditText:CustomEditText
    private lateinit var passwordLoginEditText:CustomEditText

    /**
     * It is assigned in onCreate, which runs before onCreateView, so every listener set up there
     * finds it initialised.
     */
    private lateinit var mAuth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAuth = FirebaseAuth.getInstance()
        // Theme 0 lets DialogFragment choose the theme that matches STYLE_NO_TITLE, which gives
        // the dialog no title bar.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.add_user_layout, container, false)

        // This throws if the fragment has no host context when its view is created.
        val context = context!!
        // The stored language key is read with "en" passed as the fallback value.
        val lang = SharedPrefsService.getInstance().getStringValue("cached_app_langage","en")
        LocalizationUtility.wrapContextWithLanguage(context, lang!!)

        initViewsAndListeners(view)

        return view
    }

    private fun initViewsAndListeners(rootView: View?) {

        // The !! fails at once if no root view was given; the later lookups use the smart-cast
        // non-null rootView.
        signupWithEmailTextView = rootView!!.findViewById(R.id.signupWithEmailTextView)
        loginAlreadyExistedUSer = rootView.findViewById(R.id.loginAlreadyExistedUSer)

        signUpWithEmailMainLayout = rootView.findViewById(R.id.signUpWithEmailMainLayout)
        loginWithEmailMainLayout = rootView.findViewById(R.id.loginWithEmailMainLayout)
        mainLayout = rootView.findViewById(R.id.mainLayout)
        loginWithFacebook = rootView.findViewById(R.id.loginWithFacebook)
        loginWithGoogle = rootView.findViewById(R.id.loginWithGoogle)
        loadingView = rootView.findViewById(R.id.loadingView)
        backButton = rootView.findViewById(R.id.backButton)
        backLoginButton = rootView.findViewById(R.id.backLoginButton)
        registerButton = rootView.findViewById(R.id.registerButton)
        sendNewPassword = rootView.findViewById(R.id.sendNewPassword)
        loginButton = rootView.findViewById(R.id.loginButton)
        passwordLoginEditText = rootView.findViewById(R.id.passwordLoginEditText)
        usernameLoginEditText = rootView.findViewById(R.id.usernameLoginEditText)



        closeImageView = rootView.findViewById(R.id.closeImageView)

        // Closing goes through dismiss(), so onStart's dismiss listener and key handling stay
        // consistent with the back key path.
        closeImageView.setOnClickListener {
            dismiss()
        }

        // The main panel slides out to the left while the sign-up panel is made visible and slides
        // in from the right; both 500 ms animations run at the same time.
        signupWithEmailTextView.setOnClickListener {
            YoYo.with(Techniques.SlideOutLeft)
                .duration(500)
                .playOn(mainLayout)

            signUpWithEmailMainLayout.visibility = View.VISIBLE

            YoYo.with(Techniques.SlideInRight)
                .duration(500)
                .playOn(signUpWithEmailMainLayout)
        }

        // The host performs social login through the delegate; if there is no delegate, the tap
        // only closes the dialog.
        loginWithFacebook.setOnClickListener {
            loginWithFacebookProcess()
        }

        loginWithGoogle.setOnClickListener {
            loginWithGoogleProcess()
        }

        // This reverses the sign-up transition: the sign-up panel slides out to the right and the
        // main panel slides back in from the left over the same 500 ms.
        backButton.setOnClickListener {
            YoYo.with(Techniques.SlideOutRight)
                .duration(500)
                .playOn(signUpWithEmailMainLayout)

            signUpWithEmailMainLayout.visibility = View.VISIBLE

            YoYo.with(Techniques.SlideInLeft)
                .duration(500)
                .playOn(mainLayout)
        }

        // This uses the same slide pattern as sign-up, but it brings in the email login panel.
        loginAlreadyExistedUSer.setOnClickListener {
            YoYo.with(Techniques.SlideOutLeft)
                .duration(500)
                .playOn(mainLayout)

            loginWithEmailMainLayout.visibility = View.VISIBLE

            YoYo.with(Techniques.SlideInRight)
                .duration(500)
                .playOn(loginWithEmailMainLayout)
        }

        // This reverses the login transition, returning to the main panel.
        backLoginButton.setOnClickListener {
            YoYo.with(Techniques.SlideOutRight)
                .duration(500)
                .playOn(loginWithEmailMainLayout)

            loginWithEmailMainLayout.visibility = View.VISIBLE

            YoYo.with(Techniques.SlideInLeft)
                .duration(500)
                .playOn(mainLayout)
        }

        registerButton.setOnClickListener {
            registerUser()
        }

        sendNewPassword.setOnClickListener {
            sendANewPasswordToEmail()
        }

        loginButton.setOnClickListener {
            loginUser()
        }

    }

    /**
     * The delegate is notified before the dialog closes, so the host receives the request while
     * the fragment still exists.
     */
    private fun loginWithGoogleProcess() {
       delegate?.onGoogleLoginRequired()
        dismiss()
    }

    private fun loginWithFacebookProcess() {
        delegate?.onFacebookLoginRequired()
        dismiss()
    }

    private fun sendANewPasswordToEmail() {
        val email = usernameLoginEditText.text.toString()

        if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            // This covers the screen for the duration of the request; each listener below sets it
            // back to GONE.
            loadingView.visibility = View.VISIBLE

            mAuth.sendPasswordResetEmail(email)
                .addOnSuccessListener {

                    // Toasts and their texts use the application context from FacebookSdk rather
                    // than the fragment's, which is gone if the dialog was closed meanwhile.
                    Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.passwordSentToYourAccount) + " " + email, Toast.LENGTH_LONG).show()

                    loadingView.visibility = View.GONE

                    passwordLoginEditText.setText("")

                }.addOnFailureListener(OnFailureListener {

                    loadingView.visibility = View.GONE

                    // A collision exception that has a message shows that message. Any other
                    // failure shows its own message, or loginError when the message is null. The
                    // text differs only when the message is null.
                    if (it is FirebaseAuthUserCollisionException && it.message != null) {
                        Toast.makeText( FacebookSdk.getApplicationContext(), it.message!!, Toast.LENGTH_LONG).show()
                    } else {
                        if (it.message != null) {
                            Toast.makeText( FacebookSdk.getApplicationContext(), it.message, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.loginError), Toast.LENGTH_LONG).show()
                        }
                    }

                })

        } else {
            // This branch runs synchronously on the tap while the fragment is attached, so the
            // fragment's own getString works here.
            Toast.makeText( FacebookSdk.getApplicationContext(), getString(R.string.invalidEmail), Toast.LENGTH_LONG).show()
        }

    }

    private fun loginUser() {
        val email = usernameLoginEditText.text.toString()
        val pass = passwordLoginEditText.text.toString()

        if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            // The password must be non-empty and at least six characters after trimming. For
            // example, "  abc  " trims to 3 characters and is rejected, but a password that passes
            // is sent untrimmed.
            if(!TextUtils.isEmpty(pass) && pass.trim().length >= 6) {

                loadingView.visibility = View.VISIBLE

                mAuth.signInWithEmailAndPassword(email, pass)
                    .addOnSuccessListener {

                        Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.loginSuccess), Toast.LENGTH_LONG).show()

                        loadingView.visibility = View.GONE

                        // The email is saved before the delegate call, so it is already stored
                        // when onLoggedInSuccess runs.
                        SharedPrefsService.getInstance().putStringValue("user_mail",email)

                        FlurryLogManager.logLogin(FacebookSdk.getApplicationContext(),"Email")

                        // The delegate is null when the system recreated the dialog, and then only
                        // the toast, the stored email and the log record the login.
                        delegate?.onLoggedInSuccess()

                        // Dismissal comes last so the toast, storage, logging and delegate call
                        // all happen first.
                        dismiss()

                    }.addOnFailureListener(OnFailureListener {

                        loadingView.visibility = View.GONE

                        // Failures follow the same message choice as the password reset: the
                        // exception's message if present, otherwise loginError.
                        if (it is FirebaseAuthUserCollisionException && it.message != null) {
                            Toast.makeText( FacebookSdk.getApplicationContext(), it.message!!, Toast.LENGTH_LONG).show()
                        } else {
                            if (it.message != null) {
                                Toast.makeText( FacebookSdk.getApplicationContext(), it.message, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.loginError), Toast.LENGTH_LONG).show()
                            }
                        }

                    })

            } else {
                Toast.makeText( FacebookSdk.getApplicationContext(), getString(R.string.invalidOrEmptyPass), Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText( FacebookSdk.getApplicationContext(), getString(R.string.invalidEmail), Toast.LENGTH_LONG).show()
        }
    }

    private fun registerUser() {

        // The sign-up fields are not kept in properties; they are looked up from the fragment's
        // view on each tap, and view!! throws if that view no longer exists.
        val email = view!!.findViewById<CustomEditText>(R.id.usernameEditText).text.toString()
        val pass = view!!.findViewById<CustomEditText>(R.id.passwordEditText).text.toString()

        if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            // This applies the same six-character trimmed-length rule as login.
            if(!TextUtils.isEmpty(pass) && pass.trim().length >= 6) {

                loadingView.visibility = View.VISIBLE

                mAuth.createUserWithEmailAndPassword(email, pass)
                    .addOnSuccessListener {

                        Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.registerSucces), Toast.LENGTH_LONG).show()

                        loadingView.visibility = View.GONE

                        SharedPrefsService.getInstance().putStringValue("user_mail",email)

                        FlurryLogManager.logRegister(FacebookSdk.getApplicationContext(),"Email")

                        // On success the same sequence as login runs, except that the analytics
                        // call logs a registration.
                        delegate?.onLoggedInSuccess()

                        dismiss()

                    }.addOnFailureListener(OnFailureListener {

                        loadingView.visibility = View.GONE

                        // An email already in use yields a collision exception, and its message is
                        // shown. Every other failure shows the fixed registerErrorMessage text,
                        // unlike login, which shows the exception's own message.
                        if (it is FirebaseAuthUserCollisionException && it.message != null) {
                            Toast.makeText( FacebookSdk.getApplicationContext(), it.message!!, Toast.LENGTH_LONG).show()
                        } else {
                                Toast.makeText( FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.registerErrorMessage), Toast.LENGTH_LONG).show()
                        }

                    })

            } else {
                Toast.makeText( FacebookSdk.getApplicationContext(), getString(R.string.invalidOrEmptyPass), Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText( FacebookSdk.getApplicationContext(), getString(R.string.invalidEmail), Toast.LENGTH_LONG).show()
        }

    }

    override fun onClick(view: View?) {
    }

    override fun onStart() {
        super.onStart()

        // The dialog is copied into a local val so the null checks that follow can smart-cast it.
        val dialog = dialog
        if (dialog != null && dialog.window != null) {

            // Only the key release of the back key is handled, so one back press closes the dialog
            // once. Returning true consumes the event, and returning false lets other keys
            // through.
            dialog.setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent? ->

                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {

                    dismiss()
                    true
                } else {
                    false
                }
            }

            // Dismissal is routed to this fragment's own onDismiss, because DialogFragment
            // implements DialogInterface.OnDismissListener.
            dialog.setOnDismissListener(this)

            // The window takes the full width and the height of its content. The transparent
            // background removes the default window fill, so the layout draws its own look.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

}
