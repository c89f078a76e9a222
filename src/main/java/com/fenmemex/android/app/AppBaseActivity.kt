/*
 * Hosts the main recipe screen: a navigation drawer around a dish list fragment, plus recipe deep
 * links, sharing, Facebook and Google sign-in, and favorite toggling stored in Firestore. onCreate
 * builds the dish list fragment first, because the deep link handlers and changeFragment all
 * dereference it. Overlay fragments such as the filter and favorites screens go on the back stack
 * and lock the drawer closed; popFragment unlocks it again. A favorite tap while signed out stores
 * the dish in tempDishForLogin and tempIsFavoredData and opens a sign-in popup. The Facebook and
 * Google success handlers then replay addOrRemoveFromFavorite with those stored values.
 */
package com.fenmemex.android.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import butterknife.ButterKnife

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.applinks.AppLinkData
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmemex.android.R
import com.fenmemex.android.app.dishes.interfaces.DishesListFragmentCallback
import com.fenmemex.android.app.dishes.model.FilterItem
import com.fenmemex.android.app.dishes.model.dish.Dish
import com.fenmemex.android.app.dishes.ui.dish_details.DishDetailsActivity
import com.fenmemex.android.app.dishes.ui.dishes_filter.DishesFilterFragment
import com.fenmemex.android.app.dishes.ui.dishes_list.DishesListFragment
import com.fenmemex.android.app.dishes.ui.favorite.FavoriteFragment
import com.fenmemex.android.app.premium.ui.RestorePremiumActivity
import com.fenmemex.android.app.premium.ui.UpgradePremiumActivity
import com.fenmemex.android.base_compounds.App
import com.fenmemex.android.base_compounds.BaseActivity
import com.fenmemex.android.base_compounds.BaseFragment
import com.fenmemex.android.custom_view.FenmemexTextView
import com.fenmemex.android.flurry.FlurryLogManager
import com.fenmemex.android.utilities.BitmapUtils
import com.fenmemex.android.utilities.ScreenUtils
import com.fenmemex.android.utilities.billing.BillingManager
import com.fenmemex.android.utilities.cachingUtils.SharedPrefsService
import com.fenmemex.android.utilities.languageUtils.Language
import com.fenmemex.android.utilities.languageUtils.LocalizationUtility
import com.fenmemex.android.utilities.popups.AddUserPopup
import com.fenmemex.android.utilities.popups.OnPopInteraction
import com.fenmemex.android.utilities.popups.RatingPopup
import kotlinx.android.synthetic.main.activity_app_base.*

class AppBaseActivity : BaseActivity(), DishesListFragmentCallback {

    // Built once in onCreate and reused. changeFragment adds it, openUrl and both deep link
    // handlers ask it to open a recipe, and applyFilter forwards filters to it.
    private var dishesListFragment: DishesListFragment? = null
    var allDishesItems: List<Dish>? = null
    private var bitmapUtils: BitmapUtils? = null
    // The filter list last applied. It is handed to each new DishesFilterFragment so the filter
    // screen reopens with the current selection, and onClearFilterClick empties it in place.
    private var filters: ArrayList<FilterItem> = arrayListOf()
    // Guards onFilterButtonClicked against stacking a second filter screen. This class only sets
    // it to true, so it goes back to false only through setIsFilterOpened.
    var isFilterOpened = false
    var isUpgradeOpened = false
    var isRestoreOpened = false

    // Selectors for changeFragment. Only ID 0 is a real fragment; IDs 1 and 2 launch the premium
    // activities instead.
    private val DISHES_LIST_FRAGMENT_ID = 0
    private val UPGRADE_FRAGMENT_ID = 1
    private val RESTORE_FRAGMENT_ID = 2
    // Request codes for the premium activities, matched in onActivityResult to clear
    // isUpgradeOpened and isRestoreOpened. They live apart from the fragment IDs even though the
    // values match.
    private val UPGRADE_REQUEST = 0
    private val RESTORE_REQUEST = 1

    // Replaced in initFacebookProcess before any callback is registered. onActivityResult must
    // forward results to this same instance, or the Facebook login callback never fires.
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    // Optional caller-supplied listener set by callFacebook. Only cancel and error are forwarded
    // to it; a successful login goes to handleFacebookAccessToken instead.
    var facebookCallbackInstance: FacebookCallback<LoginResult>? = null

    // Assigned in setUpViews from the layout. initFacebookProcess dereferences it with !!, so
    // setUpViews has to run first, which onCreate does.
    var loginWithFacebookButton: LoginButton? = null


    private val email = "email"
    private val publicProfile = "public_profile"

    // Dish and toggle state saved while the user signs in. Both sign-in success paths pass them
    // back to addOrRemoveFromFavorite after Firebase authentication completes.
    var tempDishForLogin: Dish? = null

    private var googleSignInClient: GoogleSignInClient? = null

    // Request code for the Google sign-in intent, checked in onActivityResult.
    private val RC_SIGN_IN = 14
    var tempIsFavoredData: Boolean? = false


    companion object {
        /**
         * Launches this activity with an explicit intent and no extras, so it opens on the default
         * dish list.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, AppBaseActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Prefers the Instagram app when it is installed and falls back to a plain ACTION_VIEW of
         * the given url. getPackageInfo throws NameNotFoundException when the app is absent, which
         * skips straight to the fallback.
         */
        fun newInstagramProfileIntent(pm: PackageManager, url: String): Intent {
            var url = url
            val intent = Intent(Intent.ACTION_VIEW)
            try {
                if (pm.getPackageInfo("com.instagram.android", 0) != null) {
                    // One trailing slash is trimmed so the last segment is the user name. For
                    // example, "a/b/" becomes "a/b", and userName is then "b".
                    if (url.endsWith("/")) {
                        url = url.substring(0, url.length - 1)
                    }
                    val userName = url.substring(url.lastIndexOf("/") + 1)
                    intent.data = Uri.parse("http://instagram.com/_u/$userName")
                    intent.setPackage("com.instagram.android")
                    return intent
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            intent.data = Uri.parse(url)
            return intent
        }
    }

    fun setIsFilterOpened(status: Boolean) {
        isFilterOpened = status
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The language wrap runs both before and after super.onCreate; each call is wrapped in its
        // own try, so a failure only prints a stack trace and startup goes on.
        try {
            println("#Local: Setting the local for AppBaseActivity.oncreate = ${App.appLocalization.value}")
            LocalizationUtility.wrapContextWithLanguage(this@AppBaseActivity, App.appLocalization.value)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onCreate(savedInstanceState)

        try {
            println("#Local: Setting the local for AppBaseActivity.oncreate 2= ${App.appLocalization.value}")
            LocalizationUtility.wrapContextWithLanguage(this@AppBaseActivity, App.appLocalization.value)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setContentView(R.layout.activity_app_base)
        val action = intent.action

        // View binding and the screen width stored on App happen before any fragment is created.
        // The fragments below may read App.deviceWidth.
        ButterKnife.bind(this)
        App.deviceWidth = (ScreenUtils.getScreenWidth(this@AppBaseActivity))
        bitmapUtils = BitmapUtils(this@AppBaseActivity);

        // This must come before changeFragment and the deep link checks, which all call
        // dishesListFragment!!.
        dishesListFragment = DishesListFragment.open(this)

        changeFragment(DISHES_LIST_FRAGMENT_ID)
        setUpViews()
        checkFirebaseDeepLinking()

        handleLanguageChange()
        handleFacebookDeferredAppLink()
        // A VIEW intent carries a recipe in its data host, which openUrl parses. Firebase dynamic
        // links and deferred app links are checked separately above.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            openUrl()
        }



        implementSocialAndEmailProcess()
        checkRatingPopUpProcess()

        // Must follow setUpViews, which assigns loginWithFacebookButton; initFacebookProcess would
        // otherwise throw on the !!.
        initFacebookProcess()
        initGoogleSignInProcess()

        // A transparent scrim and zero elevation make the drawer look as if it pushes the content
        // aside instead of covering it.
        activity_app_base_drawerLayout.setScrimColor(ContextCompat.getColor(this@AppBaseActivity, android.R.color.transparent))
        activity_app_base_drawerLayout.setDrawerElevation(0f)


        // In Arabic the start drawer opens from the right, so the content frame is shifted left by
        // a negative amount. For example, with a 300 px drawer at slideOffset 0.5 the frame moves
        // by -150 px, and by +150 px in the other branch.
        if (App.appLocalization == Language.ARABIC) {
            activity_app_base_drawerLayout.setDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    activity_app_base_frameLayout.translationX = -slideOffset * drawerView.width
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {
                }
            })
        } else {
            activity_app_base_drawerLayout.setDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    activity_app_base_frameLayout.translationX = slideOffset * drawerView.width
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {
                }
            })
        }
    }

    // Sets up the hidden Facebook LoginButton. callFacebook clicks this button to start the flow,
    // and results come back through onActivityResult into callbackManager, which calls the
    // callback registered here.
    private fun initFacebookProcess() {

        callbackManager = CallbackManager.Factory.create()


        // The login asks for email and public profile read permissions.
        val permissionNeeds = arrayListOf(email, publicProfile)
        loginWithFacebookButton!!.setReadPermissions(permissionNeeds)

        loginWithFacebookButton!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                println("#facebook: DishDetailsActivity.onSuccess")
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onCancel() {
                println("#facebook: DishDetailsActivity.onCancel")
                if (facebookCallbackInstance != null) {
                    facebookCallbackInstance!!.onCancel()
                }
            }

            override fun onError(error: FacebookException) {
                println("#facebook: DishDetailsActivity.onError: ")
                try {
                    println("#facebook: Error: "+error.message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                error.printStackTrace()
                if (facebookCallbackInstance != null) {
                    facebookCallbackInstance!!.onError(error)
                }
            }
        })




    }

    // Exchanges the Facebook access token for a Firebase credential and signs in. On success it
    // logs the login and replays any favorite toggle stored before sign-in; on failure it prints
    // what it can and shows the register error toast.
    private fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {

                FlurryLogManager.logLogin(this@AppBaseActivity, "Facebook")


                if (tempDishForLogin != null) {
                    addOrRemoveFromFavorite(tempDishForLogin!!, tempIsFavoredData!!)
                }
            } else {
                try {
                    println("#facebook: AppBaseActivity.handleFacebookAccessToken: fail ->")
                    if (task.exception != null) {
                        println("#facebook: AppBaseActivity.handleFacebookAccessToken error")
                        task.exception!!.printStackTrace()
                    }

                    // Reading task.result on a failed task can itself throw; the surrounding catch
                    // keeps this logging from stopping the toast below.
                    if (task.result != null) {
                        println("#facebook: AppBaseActivity.handleFacebookAccessToken user = ${task.result!!.user}")
                    }
                } catch (e: Exception) {
                    println("#facebook: AppBaseActivity.handleFacebookAccessToken exception")
                    e.printStackTrace()
                }

                Toast.makeText(this@AppBaseActivity, getString(R.string.registerErrorMessage), Toast.LENGTH_SHORT).show()
            }

        }
    }

    // Runs one second after startup and keeps a launch counter in the "RatingPreference"
    // preferences. Starting from 0, launches one to five read 0 to 4 and store 1 to 5. The sixth
    // launch reads 5, resets the count to 0 and shows RatingPopup. Once ALREADY_SHOWN is true,
    // nothing is counted.
    private fun checkRatingPopUpProcess() {
        val handler = Handler()

        handler.postDelayed(Runnable {
            try {
                println("#ratingPopup: BaseActivity.checkRatingPopUpProcess")
                val prefs = this@AppBaseActivity.getSharedPreferences("RatingPreference", Context.MODE_PRIVATE)
                if (prefs!!.getBoolean(RatingPopup.ALREADY_SHOWN, false)) {
                    // already shown
                    println("#Rating: BaseActivity.checkRatingPopUpProcess already shown")
                } else {
                    println("#Rating: BaseActivity.checkRatingPopUpProcess not shown, we need to check the count")
                    // show it once the count reaches 5
                    val countToShow = prefs.getInt(RatingPopup.COUNT_TO_SHOW_RATING, 0)
                    if (countToShow >= 5) {
                        //show it
                        prefs.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, 0).apply()
                        println("#Rating: BaseActivity.checkRatingPopUpProcess : to show it ")
                        RatingPopup().show(this@AppBaseActivity.getSupportFragmentManager(), "addRatingDialog")
                    } else {
                        //increase it
                        println("#Rating: BaseActivity.checkRatingPopUpProcess : cannot show it it's  $countToShow ")
                        prefs.edit().putInt(RatingPopup.COUNT_TO_SHOW_RATING, countToShow + 1).apply()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    // Highlights the active language's button and puts a click listener only on the other one, so
    // tapping the active language does nothing. The language test reads App.localeManager, while
    // other code here reads App.appLocalization.
    private fun handleLanguageChange() {
        if (App.localeManager != null && App.localeManager!!.getLanguage() == Language.ARABIC.value) {
            arabicTextView.setTextColor(Color.parseColor("#ffffff"))
            englishTextView.setTextColor(Color.parseColor("#bbbbbb"))

            arabicTextView.setBackgroundResource(R.drawable.language_rounded_drawable_selected)
            englishTextView.setBackgroundResource(R.drawable.language_rounded_drawable)


            englishTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (App.localeManager != null) {
                        App.localeManager!!.changeToOtherLanguage(this@AppBaseActivity)
                    }
                }
            })
        } else {
            arabicTextView.setTextColor(Color.parseColor("#bbbbbb"))
            englishTextView.setTextColor(Color.parseColor("#ffffff"))

            englishTextView.setBackgroundResource(R.drawable.language_rounded_drawable_selected)
            arabicTextView.setBackgroundResource(R.drawable.language_rounded_drawable)


            arabicTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (App.localeManager != null) {
                        App.localeManager!!.changeToOtherLanguage(this@AppBaseActivity)
                    }
                }
            })
        }
    }

    private fun handleFacebookDeferredAppLink() {
        AppLinkData.fetchDeferredAppLinkData(this,
                object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                        // Process app link data

                        var deepLink: String? = null

                        if (appLinkData != null) {
                            try {
                                deepLink = appLinkData.getTargetUri()?.getLastPathSegment()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }



                            if (deepLink == null) {
                                try {
                                    deepLink = "${appLinkData.getTargetUri()}".replace("appurl://recipe=", "")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }




                        // When appLinkData is null, the !! throws inside this try and the catch
                        // leaves deepLink null, so no recipe is opened.
                        if (deepLink == null) {
                            try {
                                deepLink = "${appLinkData!!.getTargetUri()}".replace("appurl://recipe=", "")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }


                        // An empty key is ignored. The fragment holds any non-empty key until its
                        // data is loaded.
                        if (deepLink != null && deepLink.length > 0) {
                            dishesListFragment!!.openThisRecipeWhenDataAreReady(deepLink)
                        }
                    }
                })


    }

    // Resolves a Firebase dynamic link from the launching intent. The first non-null key found, in
    // the order given below, is handed to the dish list fragment; a failed lookup is only logged.
    private fun checkFirebaseDeepLinking() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    // Get deep link from result (may be null if no link is found)
                    var deepLink: String? = null
                    // Same order as the deferred app link: last path segment first, then the full
                    // link with its https://cookbook.example?recipe= prefix removed. After that,
                    // the launching intent's data is tried when it is a https://app.example?recipe=KEY
                    // link.
                    if (pendingDynamicLinkData != null) {
                        try {
                            deepLink = pendingDynamicLinkData.link!!.lastPathSegment
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        if (deepLink == null) {
                            try {
                                deepLink = pendingDynamicLinkData.link!!.toString().replace("https://cookbook.example?recipe=", "")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }


                    // Wrapping intent.data in a string template turns a null Uri into the text
                    // "null", so the startsWith test simply fails instead of throwing.
                    if (deepLink == null && "${intent.data}".startsWith("https://app.example?recipe=")) {
                        try {
                            deepLink = "${intent.data}".replace("https://app.example?recipe=", "")
                        } catch (e: Exception) {
                        }

                    }


                    if (deepLink != null && deepLink.length > 0) {
                        dishesListFragment!!.openThisRecipeWhenDataAreReady(deepLink)
                    }


                }
                .addOnFailureListener(this) { e -> Log.w("firebase", "getDynamicLink:onFailure", e) }
    }

    // Wires the drawer's contact section: email, the Facebook page, Instagram, and three
    // expandable panels that behave as an accordion.
    private fun implementSocialAndEmailProcess() {
        val contactUsView: TextView = findViewById(R.id.contact_us_via_email)
        val goToFacebookButton: TextView = findViewById(R.id.facebook_text_view)
        val goToInstagramButton: TextView = findViewById(R.id.instagram_text_view)

        contactUsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // "message/rfc822" with a chooser offers email apps. If none can handle it, the
                // ActivityNotFoundException is caught and a toast is shown.
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@app.example"))

                try {
                    this@AppBaseActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(this@AppBaseActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                }
            }
        })

        goToFacebookButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                var facebookUrl: String? = null
                try {
                    facebookUrl = getFacebookPageURL(this@AppBaseActivity, "YOUR_FACEBOOK_PAGE_ID", "www.facebook.com/ExamplePage")
                    intent.data = Uri.parse(facebookUrl)
                    this@AppBaseActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse("http://www.facebook.com/ExamplePage")
                    this@AppBaseActivity.startActivity(browserIntent)
                }
            }
        })

        goToInstagramButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // Any exception from building or starting the Instagram intent falls back to
                    // opening the http profile page.
                    val intent = newInstagramProfileIntent(packageManager, "www.instagram.com/ExamplePage")
                    this@AppBaseActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse("http://www.instagram.com/ExamplePage")
                    this@AppBaseActivity.startActivity(browserIntent)
                }
            }
        })

        // Each panel's header toggles it. Before expanding, the other two panels are collapsed and
        // their titles reset to the normal color, so at most one panel is open and only its title
        // shows the accent color. The same pattern repeats for the about and founder message
        // panels below.
        expandable.getParentLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (expandable!!.isExpanded()) {
                    expandable!!.collapse()
                    activity_app_base_contact_us_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                } else {
                    if (aboutExpandable.isExpanded()) {
                        aboutExpandable.collapse()
                        activity_app_base_about_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    if (expandableFounderMessage.isExpanded()) {
                        expandableFounderMessage.collapse()
                        founderMessageTitle.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    activity_app_base_contact_us_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.colorAccent))
                    expandable!!.expand()
                }
            }
        })

        aboutExpandable.getParentLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (aboutExpandable.isExpanded()) {
                    aboutExpandable.collapse()
                    activity_app_base_about_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                } else {
                    if (expandable!!.isExpanded()) {
                        expandable!!.collapse()
                        activity_app_base_contact_us_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    if (expandableFounderMessage.isExpanded()) {
                        expandableFounderMessage.collapse()
                        founderMessageTitle.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    activity_app_base_about_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.colorAccent))
                    aboutExpandable.expand()
                }
            }
        })

        expandableFounderMessage.getParentLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (expandableFounderMessage.isExpanded()) {
                    expandableFounderMessage.collapse()
                    founderMessageTitle.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                } else {
                    if (expandable!!.isExpanded()) {
                        expandable!!.collapse()
                        activity_app_base_contact_us_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    if (aboutExpandable.isExpanded()) {
                        aboutExpandable.collapse()
                        activity_app_base_about_tv.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
                    }
                    founderMessageTitle.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.colorAccent))
                    expandableFounderMessage.expand()
                }
            }
        })
    }

    // Detects the Facebook app by package name. Any exception from the lookup, including not
    // installed, returns defaultUrl unchanged.
    private fun getFacebookPageURL(context: Context, facebookPageId: String?, defaultUrl: String): String {
        val packageManager = context.packageManager
        try {
            // throws when the Facebook app is not installed
            packageManager.getPackageInfo("com.facebook.katana", 0)
            return "fb://page/$facebookPageId"
        } catch (e: Exception) {
            return defaultUrl //normal web url
        }

    }


    // Reads the recipe key from the host of the VIEW intent's data. For example, a host
    // "recipe=ABC" becomes "ABC" once "recipe=" is removed. A null host or empty result opens
    // nothing; any exception shows a "not valid" toast.
    private fun openUrl() {

        try {
            val data = intent.data
            var deepLink: String? = data?.host
            deepLink = deepLink?.replace("recipe=".toRegex(), "")

            if (deepLink != null && deepLink.length > 0) {
                dishesListFragment!!.openThisRecipeWhenDataAreReady(deepLink)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(applicationContext, "The required recipe is not valid", Toast.LENGTH_LONG).show()
        }


    }


    // Binds the drawer items that need code: the hidden Facebook button, the privacy page, and the
    // premium upgrade and restore entries.
    private fun setUpViews() {

        loginWithFacebookButton = findViewById(R.id.loginWithFacebookButton2)

        // privacy......................................................................................
        val activity_app_base_privacy_tv = findViewById<FenmemexTextView>(R.id.activity_app_base_privacy_tv)
        activity_app_base_privacy_tv!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // `!==` compares references, which works for enum constants. Every language except
                // Arabic gets the English privacy page.
                if (App.appLocalization !== Language.ARABIC) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://www.app.example/privacy.html")
                    this@AppBaseActivity.startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://www.app.example/privacy-ar.html")
                    this@AppBaseActivity.startActivity(intent)
                }
            }
        })

        // Each entry opens its screen once; onActivityResult clears the flag when it returns.
        activity_app_base_premium_upgrade_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isUpgradeOpened) {
                    isUpgradeOpened = true
                    closeDrawer()
                    changeFragment(UPGRADE_FRAGMENT_ID)
                }
            }
        })
        activity_app_base_premium_restore_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isRestoreOpened) {
                    isRestoreOpened = true
                    closeDrawer()
                    changeFragment(RESTORE_FRAGMENT_ID)
                }
            }
        })

        // Both premium entries are hidden once BillingManager reports a purchase. This is checked
        // only here, when the views are set up.
        if (BillingManager.isPurchased()) {
            activity_app_base_premium_upgrade_tv!!.setVisibility(View.GONE)
            activity_app_base_premium_restore_tv!!.setVisibility(View.GONE)
        }
    }



    // Only the dish list case adds anything to the transaction, with tag "DishesListFragment". The
    // premium cases start activities for a result, so their transaction commits with nothing in
    // it.
    private fun changeFragment(fragmentId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        when (fragmentId) {
            DISHES_LIST_FRAGMENT_ID -> {
                transaction.add(R.id.activity_app_base_frameLayout, dishesListFragment!!, "DishesListFragment")
            }
            UPGRADE_FRAGMENT_ID -> {
                UpgradePremiumActivity.start(this, UPGRADE_REQUEST)
            }
            RESTORE_FRAGMENT_ID -> {
                RestorePremiumActivity.start(this, RESTORE_REQUEST)
            }
        }
        transaction.commit()
    }


    // The dish list fragment's menu button toggles the drawer.
    override fun onDrawerMenuItemClicked() {
        toggleDrawerLayout()
    }


    // The dish image view is passed along, which lets DishDetailsActivity use it for the
    // transition into the details screen.
    fun openDishDetails(dish: Dish, dishImageView: ImageView) {
        DishDetailsActivity.navigate(this@AppBaseActivity, dishImageView, dish);
    }

    fun openFavoriteScreen() {
        showFragment(FavoriteFragment.newInstance())
    }

    // Opens the filter screen on the back stack with the current filters. The flag blocks a second
    // screen until it is reset through setIsFilterOpened.
    override fun onFilterButtonClicked() {
        if (!isFilterOpened) {
            isFilterOpened = true
            showFragment(DishesFilterFragment.newInstance(filters))
        }
    }

    override fun onShareButtonClicked() {
        FlurryLogManager.LogSocial(this);
        buildDeepLink()
    }

    private fun buildDeepLink() {
        val deepLink = "https://app.example/store"
        shareDeepLink(deepLink)
    }

    // Builds one explicit ACTION_SEND intent for each package that can handle shared plain text.
    // The first becomes the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS. For
    // example, three matching apps give one target plus two initial intents.
    private fun shareDeepLink(deepLink: String) {
        val targets: MutableList<Intent> = ArrayList()
        val template = Intent().setAction(Intent.ACTION_SEND).setType("text/plain")
        template.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_text2))
        template.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text3) + "\n\n" + deepLink)


        val candidates = packageManager.queryIntentActivities(template, 0)
        for (candidate in candidates) {
            val packageName = candidate.activityInfo.packageName
            val intent = Intent().setAction(Intent.ACTION_SEND).setType("text/plain")
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_text2))
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text3) + "\n\n" + deepLink)
            intent.setPackage(packageName)
            targets.add(intent)
        }


        val chooserIntent = Intent.createChooser(targets.removeAt(0), "Select app to share")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toTypedArray<Parcelable>())
        startActivity(chooserIntent)
    }

    // Unlocks the drawer, undoing the LOCKED_CLOSED mode that showFragment sets.
    fun releaseDrawerLayout() {
        activity_app_base_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    // Clears the stored list in place. It does not tell dishesListFragment; only applyFilter does
    // that.
    override fun onClearFilterClick() {
        filters.clear()
    }


    // Stores the filters, so the next filter screen starts with them, pushes them to the dish
    // list, and pops the filter fragment, which also unlocks the drawer.
    fun applyFilter(filters: ArrayList<FilterItem>) {
        this.filters = filters
        dishesListFragment!!.applyFilter(filters)
        popFragment()
    }


    // Back handling goes in order: close an open drawer, else pop an overlay fragment if the back
    // stack has one, else exit. Exit happens only if every BaseFragment currently added returns
    // true from backConfirmed.
    override fun onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer()
        } else {
            if (supportFragmentManager.backStackEntryCount == 0) {


                var isAllFragmentInConfirmationStatus = true
                // The loop stops at the first fragment that refuses. Fragments that are not
                // BaseFragment do not block exit.
                for (fragment in supportFragmentManager.fragments) {
                    if (fragment is BaseFragment) {
                        if (!fragment.backConfirmed()) {
                            isAllFragmentInConfirmationStatus = false
                            break
                        }
                    }
                }

                if (isAllFragmentInConfirmationStatus) {
                    super.onBackPressed()
                }
            } else {
                popFragment()
            }
        }
    }


    private fun toggleDrawerLayout() {
        if (isDrawerOpen()) {
            closeDrawer()
        } else {
            openDrawer()
        }
    }

    // Pairs with showFragment: popping the overlay also unlocks the drawer that showFragment
    // locked closed.
    fun popFragment() {
        supportFragmentManager.popBackStack()
        activity_app_base_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    // Sets a drawer item's text to the accent color when selected and the normal color otherwise.
    // A null textView throws on the !!.
    private fun changeTextViewState(textView: TextView?, isSelected: Boolean) {
        if (isSelected) {
            textView!!.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.colorAccent))
        } else {
            textView!!.setTextColor(ContextCompat.getColor(this@AppBaseActivity, R.color.drawer_item_normal_text))
        }
    }


    // START follows layout direction, so in a right-to-left layout these drawer calls use the
    // right-side drawer.
    private fun isDrawerOpen(): Boolean {
        return activity_app_base_drawerLayout.isDrawerOpen(GravityCompat.START)
    }


    private fun openDrawer() {
        activity_app_base_drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun closeDrawer() {
        activity_app_base_drawerLayout.closeDrawer(GravityCompat.START)
    }

    // Overlay screens are added on top of the dish list, not swapped in, so the list keeps its
    // state. Each goes on the back stack so back or popFragment removes it. The drawer stays
    // locked closed while an overlay is shown.
    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right)
        activity_app_base_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        transaction.add(R.id.activity_app_base_frameLayout, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    // Requires initGoogleSignInProcess to have run; the result arrives in onActivityResult under
    // RC_SIGN_IN.
    private fun signinWithGoogle() {
        val signInIntent = googleSignInClient!!.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun initGoogleSignInProcess() {
        // Requesting an ID token is what lets firebaseAuthWithGoogle build a GoogleAuthProvider
        // credential; email is requested as well.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }


    // Signs in to Firebase with the Google ID token. On success it stores the user's email under
    // "user_mail", or the uid when there is no email, then replays any stored favorite toggle.
    // With no user, or on failure, it shows the register error toast.
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d("Google", "firebaseAuthWithGoogle:" + acct.id)


        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Log.d("Google", "signInWithCredential:success")
                        val user = FirebaseAuth.getInstance().currentUser
                        FlurryLogManager.logLogin(this@AppBaseActivity, "Google")
                        if (user != null && user.getEmail() != null) {
                            SharedPrefsService.getInstance().putStringValue("user_mail", user.getEmail())
                            if (tempDishForLogin != null) {
                                addOrRemoveFromFavorite(tempDishForLogin!!, tempIsFavoredData!!)
                            }

                        } else if (user != null && user.getUid() != null) {
                            SharedPrefsService.getInstance().putStringValue("user_mail", user.getUid())
                            if (tempDishForLogin != null) {
                                addOrRemoveFromFavorite(tempDishForLogin!!, tempIsFavoredData!!)
                            }
                        } else {
                            Toast.makeText(this@AppBaseActivity.getApplicationContext(), this@AppBaseActivity.getString(R.string.registerErrorMessage), Toast.LENGTH_LONG).show()
                        }

                    } else {
                        Log.w("Google", "signInWithCredential:failure", task.exception)
                        Toast.makeText(this@AppBaseActivity.getApplicationContext(), this@AppBaseActivity.getString(R.string.registerErrorMessage), Toast.LENGTH_LONG).show()
                    }
                }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook results must reach callbackManager for the LoginButton callback in
        // initFacebookProcess to run.
        callbackManager.onActivityResult(requestCode, resultCode, data)


        println("DishDetailsActivity.onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult throws ApiException when Google sign-in failed or was cancelled; that case
            // only shows the cannotLoginWithGoogle toast.
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                println("DishDetailsActivity.onActivityResult: Signed in with Google")

                Toast.makeText(this, getString(R.string.cannotLoginWithGoogle), Toast.LENGTH_SHORT).show()
            }

        }

        // Clears the single-open guard set in setUpViews whatever the result code, so the entry
        // can be opened again after the activity returns.
        if (requestCode == UPGRADE_REQUEST) {
            isUpgradeOpened = false
        }

        if (requestCode == RESTORE_REQUEST) {
            isRestoreOpened = false
        }
    }


    // isFavored is the dish's current state, and the write stores its opposite. A favored dish
    // writes false (remove), and an unfavored one writes true (add). Each write goes to
    // AppUsers/{uid}/Favorites/{dish.key} as a one-entry map {dish.key: flag}. Without a signed-in
    // user, nothing is written and the sign-in popup is shown instead.
    fun addOrRemoveFromFavorite(dish: Dish, isFavored: Boolean) {
        val auth = FirebaseAuth.getInstance()
        if (auth!!.currentUser != null) {

            if (isFavored) {
                val data = HashMap<String, Boolean?>()
                data[dish.key] = false

                FirebaseFirestore.getInstance().collection("AppUsers")
                        .document(FirebaseAuth.getInstance().currentUser!!.uid)
                        .collection("Favorites")
                        .document(dish.key)
                        .set(data)
                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                // A failed write only shows a toast and returns early, skipping
                                // the analytics call, the favorites refresh and the confirmation
                                // message.
                                if (!task.isSuccessful) return Toast.makeText(this@AppBaseActivity, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show()
                                FlurryLogManager.LogFavorite(this@AppBaseActivity, false, dish.key, dish.name, dish.nameAr)
                                // App.shouldRegresh is set between two App.updateFavoriteList
                                // calls; the same order is used in the add branch below.
                                App.updateFavoriteList()
                                App.shouldRegresh = true
                                App.updateFavoriteList()
                                showAddedMessage(false)
                            }
                        })
            } else {
                val data = HashMap<String, Boolean?>()
                data[dish.key] = true
                FirebaseFirestore.getInstance().collection("AppUsers")
                        .document(FirebaseAuth.getInstance().currentUser!!.uid)
                        .collection("Favorites")
                        .document(dish.key)
                        .set(data)
                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                if (!task.isSuccessful) return Toast.makeText(this@AppBaseActivity, getString(R.string.failledTryLater), Toast.LENGTH_SHORT).show()
                                FlurryLogManager.LogFavorite(this@AppBaseActivity, true, dish.key, dish.name, dish.nameAr)
                                App.updateFavoriteList()
                                App.shouldRegresh = true
                                App.updateFavoriteList()
                                showAddedMessage()

                            }
                        })
            }

        } else {
            // These are kept so the Facebook or Google success handler can replay this toggle
            // after sign-in.
            tempDishForLogin = dish
            tempIsFavoredData = isFavored

            // The popup's three outcomes: an in-popup login retries this call directly, while
            // Facebook and Google start their own flows, which replay the stored toggle on
            // success.
            AddUserPopup(object : OnPopInteraction {
                override fun onLoggedInSuccess() {
                    addOrRemoveFromFavorite(dish, isFavored)
                }

                override fun onFacebookLoginRequired() {
                    callFacebook(null)
                }

                override fun onGoogleLoginRequired() {
                    signinWithGoogle()
                }
            })
                    .show(supportFragmentManager, "addUserDialog")
        }
    }

    // Starts Facebook login by clicking the hidden LoginButton. The earlier logout lets the button
    // begin a new login instead of acting on an existing session. The given callback, which may be
    // null, replaces any previous one and receives only cancel and error events.
    public fun callFacebook(facebookCallback: FacebookCallback<LoginResult>?) {
        this.facebookCallbackInstance = facebookCallback

        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (loginWithFacebookButton != null) {
            loginWithFacebookButton!!.performClick()
        }
    }

    // With no argument, the "added" toast is shown; passing false shows the "removed" toast, which
    // the remove branch of addOrRemoveFromFavorite uses.
    private fun showAddedMessage(isAdd: Boolean = true) {
        if (isAdd) {
            Toast.makeText(this, getString(R.string.addedToFavorite), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, getString(R.string.removedFromFavorite), Toast.LENGTH_SHORT).show()
        }
    }
}
